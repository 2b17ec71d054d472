// Stand-in for the Umeng push SDK's message handler: the defaults only log.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
	public void dealWithCustomMessage(Context context, UMessage msg) {
		Log.i("UmengMessageHandler", "custom message: " + msg.custom);
	}

	public void dealWithNotificationMessage(Context context, UMessage msg) {
		Log.i("UmengMessageHandler", "notification message");
	}
}
