/*
 * Compares the build number stored in private preferences with the current one, storing the
 * current one on every call.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 版本相关的判断。
 */
public class AppUtils {
	private static final String PREFS_NAME = "app_version";
	private static final String KEY_DB_VERSION = "db_build";

	/**
	 * 应用升级后首次启动时返回 true，以便重新安装 assets 中的数据库。
	 */
	public static boolean shouldResetDatabases() {
		SharedPreferences prefs = AppGlobals.appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		// On a fresh install nothing is stored yet, so the default equals the current build and
		// the result is false.
		int last = prefs.getInt(KEY_DB_VERSION, AppGlobals.buildNumber);
		prefs.edit().putInt(KEY_DB_VERSION, AppGlobals.buildNumber).apply();
		return last != AppGlobals.buildNumber;
	}
}
