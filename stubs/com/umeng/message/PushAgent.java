// Stand-in for the Umeng push SDK: lets the app's code run; no network, so no message ever arrives.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

public class PushAgent {
	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void enable() {
		Log.i("PushAgent", "enable");
	}

	public void onAppStart() {
	}

	/**
	 * Dropped, unlike the Umeng SDK, which keeps the handler for arriving messages.
	 */
	public void setMessageHandler(UmengMessageHandler handler) {
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
	}

	/** 1 = on, 2 = off. */
	public void setNotificationPlaySound(int mode) {
	}

	/** 1 = on, 2 = off. */
	public void setNotificationPlayVibrate(int mode) {
	}
}
