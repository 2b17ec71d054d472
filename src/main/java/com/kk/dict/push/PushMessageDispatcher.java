/*
 * Turns push payloads (JSON objects whose values are read as strings) into either a local
 * notification or a direct activity launch. The Umeng and Xiaomi entry points share one path.
 * parsePushPayload splits the JSON into known fields and leftover extras. canDisplayPush then
 * drops repeats and messages aimed at other channels or app versions. Finally the show method
 * builds broadcast PendingIntents for the matching receiver and postNotification posts them.
 * dispatchActivityMessage skips all filtering and starts the named activity at once.
 */
package com.kk.dict.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.common.lib.util.AppVersion;
import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.Ref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageDispatcher {

	/**
	 * Both the Umeng and Xiaomi paths post under this one id, so NotificationManager.notify
	 * replaces any earlier push notification instead of stacking a new one.
	 */
	private static final int NOTIFICATION_ID = 1000;

	/**
	 * These four payload keys are matched ignoring case in parsePushPayload, while the channel and
	 * version keys below must match exactly.
	 */
	private static final String KEY_MESSAGE_ID = "MessageId";
	private static final String KEY_ACTIVITY = "Activity";

	private static final String KEY_TITLE = "Title";
	private static final String KEY_CONTENT = "Content";
	private static final String KEY_CHANNEL = "Channel";
	/**
	 * VEqual holds a comma-separated list of exact version codes. VMore and VLess each hold a
	 * single version code that canDisplayPush compares with the installed version code.
	 */
	private static final String KEY_VERSION_EQUAL = "VEqual";
	private static final String KEY_VERSION_MORE = "VMore";
	private static final String KEY_VERSION_LESS = "VLess";

	/**
	 * Each Ref starts null, so a key absent from the payload stays null. canDisplayPush reads null
	 * as "no filter" and showUmengNotification reads it as "do not show". The Bundle collects
	 * every other key and later travels as extras to the opened activity.
	 */
	public static void dispatchUmengMessage(Context context, String message) {
		Ref<String> messageId = new Ref<String>(null);
		Ref<String> activity = new Ref<String>(null);
		Ref<String> title = new Ref<String>(null);
		Ref<String> content = new Ref<String>(null);
		Ref<String> channel = new Ref<String>(null);
		Ref<String> versionEqual = new Ref<String>(null);
		Ref<String> versionMore = new Ref<String>(null);
		Ref<String> versionLess = new Ref<String>(null);
		Ref<Bundle> bundle = new Ref<Bundle>(new Bundle());
		// Order matters: malformed JSON stops here, and only a parsed message reaches
		// canDisplayPush, which also writes the message id to the history file.
		if (parsePushPayload(message, messageId, activity, title, content, channel, versionEqual, versionMore, versionLess, bundle)) {
			if (canDisplayPush(context, messageId.value, channel.value, versionEqual.value, versionMore.value, versionLess.value)) {
				showUmengNotification(context, title.value, content.value, activity.value, bundle.value);
			}
		}
	}

	/**
	 * Same pipeline as dispatchUmengMessage; only the receiver named in the notification's
	 * PendingIntents differs.
	 */
	public static void dispatchXiaomiMessage(Context context, String message) {
		Ref<String> messageId = new Ref<String>(null);
		Ref<String> activity = new Ref<String>(null);
		Ref<String> title = new Ref<String>(null);
		Ref<String> content = new Ref<String>(null);
		Ref<String> channel = new Ref<String>(null);
		Ref<String> versionEqual = new Ref<String>(null);
		Ref<String> versionMore = new Ref<String>(null);
		Ref<String> versionLess = new Ref<String>(null);
		Ref<Bundle> bundle = new Ref<Bundle>(new Bundle());
		if (parsePushPayload(message, messageId, activity, title, content, channel, versionEqual, versionMore, versionLess, bundle)) {
			if (canDisplayPush(context, messageId.value, channel.value, versionEqual.value, versionMore.value, versionLess.value)) {
				showXiaomiNotification(context, title.value, content.value, activity.value, bundle.value);
			}
		}
	}

	/**
	 * Used for clicked Xiaomi notifications, with no repeat, channel or version check. Every key
	 * except Activity becomes a string extra, and the Activity value is taken as a class name
	 * inside this app's own package.
	 */
	public static void dispatchActivityMessage(Context context, String message) {
		Ref<String> activity = new Ref<String>(null);
		Ref<Intent> bundle = new Ref<Intent>(new Intent());
		if (parseActivityPayload(message, activity, bundle)) {
			// The copy constructor carries the parsed extras into the launch intent.
			Intent intent = new Intent(bundle.value);
			intent.setComponent(new ComponentName(context.getPackageName(), activity.value));
			// Needed because the caller's context is a receiver's, not an activity's, so there is
			// no existing task to start into.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Walks every top-level key. If two keys map to the same field ignoring case, such as "title"
	 * and "Title", whichever is visited last wins.
	 */
	private static boolean parsePushPayload(String message, Ref<String> messageId, Ref<String> activity, Ref<String> title, Ref<String> content,
			Ref<String> channel, Ref<String> versionEqual, Ref<String> versionMore, Ref<String> versionLess, Ref<Bundle> bundle) {
		try {
			JSONObject json = new JSONObject(message);
			JSONArray names = json.names();
			for (int i = 0; i < names.length(); i++) {
				String name = names.getString(i);
				String value = json.getString(name);
				if (name.equalsIgnoreCase(KEY_MESSAGE_ID)) {
					messageId.value = value;
				} else if (name.equalsIgnoreCase(KEY_ACTIVITY)) {
					activity.value = value;
				} else if (name.equalsIgnoreCase(KEY_TITLE)) {
					title.value = value;
				} else if (name.equalsIgnoreCase(KEY_CONTENT)) {
					content.value = value;
				} else if (name.equals(KEY_CHANNEL)) {
					channel.value = value;
				} else if (name.equals(KEY_VERSION_EQUAL)) {
					versionEqual.value = value;
				} else if (name.equals(KEY_VERSION_MORE)) {
					versionMore.value = value;
				} else if (name.equals(KEY_VERSION_LESS)) {
					versionLess.value = value;
				} else {
					// Unrecognised keys become extras that are merged into the open intent, so
					// they reach the launched activity.
					bundle.value.putString(name, value);
				}
			}
			return true;
		} catch (JSONException e) {
        	// Index 0 of a fresh Throwable's stack is this method, so the logged tag is this file
        	// name and line.
        	StackTraceElement e0 = new Throwable().getStackTrace()[0];
        	EventLogger.logError(e0.getFileName() + ":" + e0.getLineNumber(), e.toString());
			// Returning false stops the dispatch; any partly filled Refs are discarded by the
			// caller.
			return false;
		}
	}

	private static boolean parseActivityPayload(String message, Ref<String> activity, Ref<Intent> bundle) {
		try {
			JSONObject json = new JSONObject(message);
			JSONArray names = json.names();
			for (int i = 0; i < names.length(); i++) {
				String name = names.getString(i);
				String value = json.getString(name);
				if (name.equalsIgnoreCase(KEY_ACTIVITY)) {
					activity.value = value;
				} else {
					bundle.value.putExtra(name, value);
				}
			}
			return true;
		} catch (JSONException e) {
        	StackTraceElement e0 = new Throwable().getStackTrace()[0];
        	EventLogger.logError(e0.getFileName() + ":" + e0.getLineNumber(), e.toString());
			return false;
		}
	}

	/**
	 * Returns true only when every filter passes; an empty or missing filter field accepts all
	 * versions or channels. recordPushIfNew runs first, so the id is written to history even when
	 * a later filter rejects the message.
	 */
	private static boolean canDisplayPush(Context context, String messageId, String channelString, String equalString, String moreString,
			String lessString) {
		boolean result = false;
		// recordPushIfNew returns true only for an id already in history. An empty id always gets
		// false, so messages without MessageId are never treated as repeats.
		if (!PushRecorder.recordPushIfNew(context, messageId)) {
			// Channel is a comma-separated list compared exactly after trimming each entry, so "a,
			// b" matches an app channel of "b".
			if (TextUtils.isEmpty(channelString) || containsString(AppHelper.getChannel(context), channelString.split(","))) {
				int appVersion = AppVersion.getVersionCode(context, context.getPackageName());
				if (TextUtils.isEmpty(equalString) || matchesVersion(appVersion, equalString.split(","))) {
					if (!TextUtils.isEmpty(moreString)) {
						try {
							// Rejects when VMore is below the installed version, so the app
							// version must be at most VMore. With VMore 50, version 60 is dropped
							// and version 50 passes.
							int version = Integer.parseInt(moreString.trim());
							if (version < appVersion) {
								return result;
							}
						} catch (NumberFormatException e) {
							StackTraceElement e0 = new Throwable().getStackTrace()[0];
	                    	EventLogger.logError(e0.getFileName() + ":" + e0.getLineNumber(), e.toString());
							// A VMore that is not an integer rejects the message rather than
							// disabling the filter.
							return result;
						}
					}
					if (!TextUtils.isEmpty(lessString)) {
						try {
							int version = Integer.parseInt(lessString.trim());
							// Rejects when VLess exceeds the installed version, so the app must be
							// at least VLess. With VLess 40, version 30 is dropped.
							if (version > appVersion) {
								return result;
							}
						} catch (NumberFormatException e) {
							StackTraceElement e0 = new Throwable().getStackTrace()[0];
	                    	EventLogger.logError(e0.getFileName() + ":" + e0.getLineNumber(), e.toString());
							return result;
						}
					}
					result = true;
				}
			}
		}
		return result;
	}

	private static boolean containsString(String src, String[] stringArray) {
		for (String s : stringArray) {
			if (src.equals(s.trim())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns false at the first entry that is not an integer. For example, "12,x,15" never
	 * matches version 15, while entries before the bad one can still match.
	 */
	private static boolean matchesVersion(int version, String[] versionString) {
		for (String s : versionString) {
			try {
				int v = Integer.parseInt(s.trim());
				if (version == v) {
					return true;
				}
			} catch (NumberFormatException e) {
				StackTraceElement e0 = new Throwable().getStackTrace()[0];
            	EventLogger.logError(e0.getFileName() + ":" + e0.getLineNumber(), e.toString());
				return false;
			}
		}
		return false;
	}

	/**
	 * Nothing is shown unless title, content and activity are all non-empty. A tap sends
	 * ACTION_OPEN, carrying the target class and payload extras, to UMengPushNotificationReceiver;
	 * a dismissal sends ACTION_CANCEL.
	 */
	private static void showUmengNotification(Context context, String title, String content, String activity, Bundle bundle) {
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(activity)) {
			return;
		}
		Intent intent = null;
		PendingIntent openPendingIntent = null;
		PendingIntent cancelPendingIntent = null;

		intent = new Intent(context, UMengPushNotificationReceiver.class);
		intent.setAction(UMengPushNotificationReceiver.ACTION_OPEN);
		intent.putExtra(UMengPushNotificationReceiver.EXTRA_CLASS, activity);
		intent.putExtras(bundle);
		// Both PendingIntents use request code 0 but differ by action, so they stay distinct.
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier open intent with this payload's
		// extras.
		openPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		intent = new Intent(context, UMengPushNotificationReceiver.class);
		intent.setAction(UMengPushNotificationReceiver.ACTION_CANCEL);
		cancelPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		postNotification(context, title, content, openPendingIntent, cancelPendingIntent);
	}

	/**
	 * Same as showUmengNotification, but taps and dismissals are routed to
	 * XiaomiPushNotificationReceiver.
	 */
	private static void showXiaomiNotification(Context context, String title, String content, String activity, Bundle bundle) {
		if (TextUtils.isEmpty(title) || TextUtils.isEmpty(content) || TextUtils.isEmpty(activity)) {
			return;
		}
		Intent intent = null;
		PendingIntent openPendingIntent = null;
		PendingIntent cancelPendingIntent = null;

		intent = new Intent(context, XiaomiPushNotificationReceiver.class);
		intent.setAction(XiaomiPushNotificationReceiver.ACTION_OPEN);
		intent.putExtra(XiaomiPushNotificationReceiver.EXTRA_CLASS, activity);
		intent.putExtras(bundle);
		openPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		intent = new Intent(context, XiaomiPushNotificationReceiver.class);
		intent.setAction(XiaomiPushNotificationReceiver.ACTION_CANCEL);
		cancelPendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		postNotification(context, title, content, openPendingIntent, cancelPendingIntent);
	}

	/**
	 * Lights are always on; sound and vibration are added only when the user's push settings
	 * enable them. Auto-cancel removes the notification once tapped, which fires the content
	 * intent, while swiping it away fires the delete intent.
	 */
	private static void postNotification(Context context, String title, String content, PendingIntent openPendingIntent,
			PendingIntent cancelPendingIntent) {
		boolean quiet = false;
		int notificationDefaults = Notification.DEFAULT_LIGHTS;
		if (AppSettings.isPushSoundEnabled(context)) {
			notificationDefaults |= Notification.DEFAULT_SOUND;
		}
		if (AppSettings.isPushVibrateEnabled(context)) {
			notificationDefaults |= Notification.DEFAULT_VIBRATE;
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setOngoing(false);
		builder.setSmallIcon(R.drawable.ic_launcher);
		builder.setContentTitle(title);
		builder.setContentText(content);
		builder.setContentIntent(openPendingIntent);
		builder.setDeleteIntent(cancelPendingIntent);
		builder.setDefaults(notificationDefaults);
		if (quiet) {
			builder.setSound(null);
		}

		Notification n = builder.getNotification();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(NOTIFICATION_ID, n);
	}
}
