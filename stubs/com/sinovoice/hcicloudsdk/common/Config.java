// Stand-in for the Sinovoice hcicloud SDK's parameter lists: "key=value,key=value" strings.
package com.sinovoice.hcicloudsdk.common;

import java.util.LinkedHashMap;
import java.util.Map;

public class Config {
	private final Map<String, String> params = new LinkedHashMap<String, String>();

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	public String getParam(String key) {
		return params.get(key);
	}

	public String getStringConfig() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append(sb.length() == 0 ? "" : ",").append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString();
	}

	public void parseStringConfig(String config) {
		for (String pair : config.split(",")) {
			int i = pair.indexOf('=');
			if (i > 0) {
				params.put(pair.substring(0, i).trim(), pair.substring(i + 1).trim());
			}
		}
	}
}
