/*
 * Handles a tap on a push notification that carries a custom action. It records the open time
 * first, then passes any non-empty custom payload to PushMessageDispatcher.
 */
package com.kk.dict.push;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * 友盟通知的点击：打开消息中指定的界面。
 */
public class PushClickHandler extends UmengNotificationClickHandler {

	@Override
	public void dealWithCustomAction(Context context, UMessage msg) {
		PushRecorder.recordPushTime(context, "umeng_push_notification_open");
		if (!TextUtils.isEmpty(msg.custom)) {
			PushMessageDispatcher.dispatchActivityMessage(context, msg.custom);
		}
	}
}
