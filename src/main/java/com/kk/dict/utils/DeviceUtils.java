/*
 * Reports whether external storage is mounted and how many bytes are free on the storage that
 * holds AppGlobals.storageRoot.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.os.Environment;

/**
 * 存储卡状态。
 */
public class DeviceUtils {

	public static boolean isSdcardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 应用存储目录所在卡的可用空间（字节）。
	 */
	public static long getAvailableSize(Context context) {
		return AppHelper.getAvailableSpace(AppGlobals.storageRoot);
	}
}
