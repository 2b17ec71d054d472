/*
 * Hooks Umeng's message handler so that custom messages go through PushMessageDispatcher. Umeng's
 * own notification messages are passed on only when push is subscribed and notifications are not
 * suppressed. Each callback first logs an hour-stamped arrival event.
 */
package com.kk.dict.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.analytics.EventLogger;
import com.kk.dict.utils.AppHelper;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Calendar;

public class UmengPushHandler extends UmengMessageHandler {

	@Override
	public void dealWithCustomMessage(Context context, UMessage msg) {
		// The base handler runs first; empty custom text stops after the arrival event.
		super.dealWithCustomMessage(context, msg);
		PushRecorder.recordPushTime(context, "umeng_push_custom_arrive");
		Log.i(PushRecorder.LOG_TAG, "dealWithCustomMessage  Content: " + msg.custom);
		if (TextUtils.isEmpty(msg.custom)) {
			return;
		}
		PushMessageDispatcher.dispatchUmengMessage(context, msg.custom);
	}

	@Override
	public void dealWithNotificationMessage(Context context, UMessage msg) {
		Log.i(PushRecorder.LOG_TAG, "dealWithNotificationMessage");
		// Uses the private copy below, which writes the same event format as
		// PushRecorder.recordPushTime.
		recordPushTime(context, "umeng_push_notification_time");
		// take higher precedence if the user or the phone says no notification.
		boolean pushNotification = AppSettings.isPushSubscribed(context);
		boolean notificationSuppressed = AppHelper.isNotificationSuppressed();
		// Skipping the base call is what keeps the notification from appearing; the time event is
		// still logged.
		if (pushNotification && !notificationSuppressed) {
			super.dealWithNotificationMessage(context, msg);
		}
	}
	
	/**
	 * Duplicates PushRecorder.recordPushTime, so any change to the timestamp format must be made
	 * in both places.
	 */
	private void recordPushTime(Context context, String key) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		EventLogger.logEvent(context, key, "push_time_key", String.format("%d-%d-%d %d:00:00", year, month, day, hour));
	}
}
