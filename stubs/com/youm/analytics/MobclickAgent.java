// Stand-in for the youm analytics SDK: page calls are logged only; no network.
package com.youm.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onResume(Context context, String appKey, String channel) {
		Log.d("MobclickAgent", "resume " + context.getClass().getSimpleName() + " " + channel);
	}

	public static void onPause(Context context) {
	}
}
