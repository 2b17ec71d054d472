/*
 * Reports broken assumptions: debug builds throw IllegalStateException, while release builds log
 * an error and continue. initDebuggable must run first; until it does, every failure is only
 * logged.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * 断言：调试版中失败即抛出异常，发布版中只记录日志。
 */
public class DebugUtils {
	private static final String TAG = "DebugUtils";
	private static boolean debuggable = false;

	public static void initDebuggable(Context context) {
		debuggable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public static boolean isDebuggable() {
		return debuggable;
	}

	public static void failWithCode(int code) {
		failWithMessage("unexpected code " + code);
	}

	public static void failUnreachable() {
		failWithMessage("unreachable");
	}

	public static void failWithMessage(String message) {
		if (debuggable) {
			throw new IllegalStateException(message);
		}
		Log.e(TAG, message);
	}
}
