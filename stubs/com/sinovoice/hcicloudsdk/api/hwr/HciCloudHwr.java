// Stand-in for the Sinovoice hcicloud handwriting SDK: hands the strokes to Debian's zinnia (zinnia-utils, tegaki-zinnia-simplified-chinese).
package com.sinovoice.hcicloudsdk.api.hwr;

import com.sinovoice.hcicloudsdk.api.LocalEngine;
import com.sinovoice.hcicloudsdk.common.Config;
import com.sinovoice.hcicloudsdk.common.HciErrorCode;
import com.sinovoice.hcicloudsdk.common.Session;
import com.sinovoice.hcicloudsdk.common.hwr.HwrRecogResult;
import com.sinovoice.hcicloudsdk.common.hwr.HwrRecogResultItem;

import java.io.File;

public class HciCloudHwr {
	static final String MODEL = "/usr/share/tegaki/models/zinnia/handwriting-zh_CN.model";

	/**
	 * initParam is ignored and only the fixed zinnia model file is checked, while the Sinovoice
	 * SDK sets itself up from the values in this string.
	 */
	public static int hciHwrInit(String initParam) {
		return new File(MODEL).isFile() ? HciErrorCode.HCI_ERR_NONE : HciErrorCode.HCI_ERR_ENGINE_FAILED;
	}

	/**
	 * The session is left untouched, unlike the Sinovoice SDK, which opens it from config.
	 */
	public static int hciHwrSessionStart(String config, Session session) {
		return hciHwrInit(config);
	}

	/**
	 * Strokes are x,y pairs; (-1, 0) ends a stroke and (-1, -1) ends the input. They are placed
	 * centred in a square and given to zinnia, whose candidates fill the result.
	 */
	public static int hciHwrRecog(Session session, short[] points, String config, HwrRecogResult result) {
		int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = 0, maxY = 0;
		for (int i = 0; i + 1 < points.length; i += 2) {
			if (points[i] >= 0) {
				minX = Math.min(minX, points[i]);
				maxX = Math.max(maxX, points[i]);
				minY = Math.min(minY, points[i + 1]);
				maxY = Math.max(maxY, points[i + 1]);
			}
		}
		if (minX > maxX) {
			return HciErrorCode.HCI_ERR_NONE;
		}
		int size = Math.max(maxX - minX, maxY - minY) * 6 / 5 + 10;
		int dx = (size - (maxX - minX)) / 2 - minX, dy = (size - (maxY - minY)) / 2 - minY;
		StringBuilder sb = new StringBuilder("(character (width " + size + ")(height " + size + ")(strokes ");
		boolean open = false;
		for (int i = 0; i + 1 < points.length; i += 2) {
			if (points[i] >= 0) {
				sb.append(open ? "" : "(").append('(').append(points[i] + dx).append(' ').append(points[i + 1] + dy).append(')');
				open = true;
			} else if (open) {
				sb.append(')');
				open = false;
			}
		}
		sb.append(open ? ")" : "").append("))\n");
		Config cfg = new Config();
		cfg.parseStringConfig(config == null ? "" : config);
		String n = cfg.getParam("candNum");
		String out = LocalEngine.run(sb.toString().getBytes(), "zinnia", "-m", MODEL, "-n", n == null ? "10" : n);
		if (out == null) {
			return HciErrorCode.HCI_ERR_ENGINE_FAILED;
		}
		for (String line : out.split("\n")) {
			String[] parts = line.trim().split("\\s+");
			if (parts.length == 2 && !parts[0].endsWith(":")) {
				result.getResultItemList().add(new HwrRecogResultItem(parts[0]));
			}
		}
		return HciErrorCode.HCI_ERR_NONE;
	}

	public static int hciHwrSessionStop(Session session) {
		return HciErrorCode.HCI_ERR_NONE;
	}

	public static int hciHwrRelease() {
		return HciErrorCode.HCI_ERR_NONE;
	}
}
