// Stand-in for the Xiaomi push SDK: lets the app's code run; no network, so nothing registers.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

import com.xiaomi.a.a.c.a_2;

public class MiPushClient {
	static a_2 logger;

	public static void registerPush(Context context, String appId, String appKey) {
		log("registerPush " + appId);
	}

	/** Unregisters push. */
	public static void h(Context context) {
		log("unregisterPush");
	}

	static void log(String message) {
		if (logger != null) {
			logger.b(message);
		} else {
			Log.i("MiPushClient", message);
		}
	}
}
