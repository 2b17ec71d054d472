/*
 * Static front for the analytics SDK. Events go to logcat and are sent with their key-value map,
 * and errors are sent only after init has stored the application context. Page resume, pause and
 * flush calls are passed straight through.
 */
package com.kk.dict.analytics;

import android.content.Context;
import android.util.Log;

import com.kk.dict.utils.AppHelper;

import java.util.HashMap;

/**
 * 统计入口：事件、错误和页面时长都经由这里交给统计 SDK。
 */
public class EventLogger {
	private static final String TAG = "EventLogger";
	private static final String APP_KEY = "YOUR_APP_KEY";

	private static Context appContext;

	public static void init(Context context) {
		appContext = context.getApplicationContext();
	}

	/**
	 * 记录事件，kvPairs 依次为键和值。
	 */
	public static void logEvent(Context context, String event, String... kvPairs) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Values are read in pairs, and an unpaired last key is dropped: ("a","1","b") gives
		// {a=1}.
		for (int i = 0; i + 1 < kvPairs.length; i += 2) {
			map.put(kvPairs[i], kvPairs[i + 1]);
		}
		Log.i(TAG, event + " " + map);
		com.umeng.analytics.MobclickAgent.onEvent(context, event, map);
	}

	/**
	 * 记录错误，where 为 "文件:行号"。
	 */
	public static void logError(String where, String message) {
		Log.w(TAG, where + " " + message);
		// Before init runs, errors reach logcat only.
		if (appContext != null) {
			com.umeng.analytics.MobclickAgent.reportError(appContext, where + " " + message);
		}
	}

	public static void onResume(Context context) {
		com.youm.analytics.MobclickAgent.onResume(context, APP_KEY, AppHelper.getChannel(context));
	}

	public static void onPause(Context context) {
		com.youm.analytics.MobclickAgent.onPause(context);
	}

	/**
	 * 联网后让统计 SDK 发送缓存的事件。
	 */
	public static void onNetworkConnected(Context context) {
		com.umeng.analytics.MobclickAgent.flush(context);
	}
}
