/*
 * Tracks whether the skin page was opened with a boolean in the private skin preferences, which
 * reads false until markSkinViewed writes true.
 */
package com.kk.dict.utils;

import android.content.Context;

/**
 * 皮肤按钮上的红点：打开过一次皮肤页之后不再显示。
 */
public class SkinHelper {
	private static final String PREFS_NAME = "skin";
	private static final String KEY_VIEWED = "viewed";

	public static void markSkinViewed(Context context) {
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_VIEWED, true).apply();
	}

	public static boolean isSkinViewed(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_VIEWED, false);
	}
}
