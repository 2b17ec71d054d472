// Stand-in for the Umeng analytics SDK: calls are logged only; no network, no online config.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String event, Map<String, String> map) {
		Log.d(TAG, "event " + event + " " + map);
	}

	public static void reportError(Context context, String error) {
		Log.d(TAG, "error " + error);
	}

	public static void flush(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	/** No online config can be fetched, so every parameter is empty. */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
