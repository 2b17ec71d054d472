/*
 * Receives Mi Push callbacks. Pass-through messages go through the full PushMessageDispatcher
 * pipeline: repeat check, channel and version filters, then a local notification. A tapped system
 * notification instead launches its activity directly through dispatchActivityMessage, without
 * those filters. Arrival, command and registration callbacks only log.
 */
package com.kk.dict.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class XiaomiMessageReceiver extends PushMessageReceiver {

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        // Recorded before the empty check, so empty messages are still counted as arrivals.
        PushRecorder.recordPushTime(context, "xiaomi_push_pass_through_arrive");
        Log.i(PushRecorder.LOG_TAG, "onReceivePassThroughMessage: " + message.a() + "  Content: " + message.d());
        String msg = message.d();
        // Only non-empty d() text is dispatched; malformed JSON is logged inside the dispatcher.
        if (!TextUtils.isEmpty(msg)) {
			PushMessageDispatcher.dispatchXiaomiMessage(context, msg);
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        PushRecorder.recordPushTime(context, "xiaomi_push_notification_open");
        Log.i(PushRecorder.LOG_TAG, "onNotificationMessageClicked: " + message.a() + "  Content: " + message.d());
        String msg = message.d();
        // The clicked notification's text goes straight to dispatchActivityMessage, so it needs an
        // Activity key naming a class in this app's package.
        if (!TextUtils.isEmpty(msg)) {
			PushMessageDispatcher.dispatchActivityMessage(context, msg);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        PushRecorder.recordPushTime(context, "xiaomi_push_notification_time");
        Log.i(PushRecorder.LOG_TAG, "onNotificationMessageArrived: " + message.a());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // Command and registration results are only logged; nothing else reacts to them here.
        super.onCommandResult(context, message);
        Log.i(PushRecorder.LOG_TAG, "onCommandResult: " + message.a() + "  Result: " + message.c());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);
        Log.i(PushRecorder.LOG_TAG, "onReceiveRegisterResult: " + message.a() + "  Result: " + message.c());
    }

}
