/*
 * Static values filled at startup and read by helpers that need the context, storage root or build
 * number.
 */
package com.kk.dict.utils;

import android.content.Context;

/**
 * 全局值，由 DictApplication 启动时填写。
 */
public class AppGlobals {
	public static Context appContext;
	/** 存储根目录，以 "/" 结尾 */
	public static String storageRoot;
	public static String appVersion;
	public static int buildNumber;
}
