/*
 * Handles the broadcasts fired when a Umeng-path notification from PushMessageDispatcher is tapped
 * or dismissed. It logs an analytics event for each one and, on a tap, launches the activity named
 * in the payload.
 */
package com.kk.dict.push;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.kk.dict.analytics.EventLogger;

public class UMengPushNotificationReceiver extends BroadcastReceiver {
	public static final String ACTION_OPEN = "com.kk.dict.cidian.push.action_umeng_notification_open";
	public static final String ACTION_CANCEL = "com.kk.dict.cidian.push.action_umeng_notification_cancel";
	public static final String EXTRA_CLASS = "param_class";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.i(PushRecorder.LOG_TAG, "Action: " + intent.getAction());
		// Logged for every broadcast before the action is checked, so each open or cancel produces
		// two events.
		PushRecorder.recordPushTime(context, "umeng_push_custom_time");
		if (action.equals(ACTION_OPEN)) {
			PushRecorder.recordPushTime(context, "umeng_push_custom_open");
			// The target class is the payload's Activity field; setClassName(context, ...)
			// resolves it within this app's package.
			String clazz = intent.getStringExtra(EXTRA_CLASS);
			Bundle bundle = intent.getExtras();
			Intent newIntent = new Intent();
			newIntent.setClassName(context, clazz);
			// Copies all received extras, including param_class and the payload's leftover keys,
			// into the activity intent.
			newIntent.putExtras(bundle);
			// Required because a receiver has no activity task to start into.
			newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
			    context.startActivity(newIntent);
            } catch (ActivityNotFoundException e) {
            	StackTraceElement e0 = new Throwable().getStackTrace()[0];
            	EventLogger.logError(e0.getFileName() + ":" + e0.getLineNumber(), e.toString());
            }
		} else if (action.equals(ACTION_CANCEL)) {
			PushRecorder.recordPushTime(context, "umeng_push_custom_cancel");
		}
	}

}
