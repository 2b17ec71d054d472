/*
 * Finds extracted stroke-order videos under AppGlobals.storageRoot + "movie/" by key. Paths are
 * rebuilt on every call, so storageRoot must be set before use.
 */
package com.kk.dict.utils;

import java.io.File;

/**
 * 已解出的笔顺动画文件：<storageRoot>movie/<键>.mp4，键为字符编码的四位以上大写十六进制。
 */
public class MovieCache {
	private static MovieCache instance;

	public static synchronized MovieCache getInstance() {
		if (instance == null) {
			instance = new MovieCache();
		}
		return instance;
	}

	private File getDirectory() {
		return new File(AppGlobals.storageRoot + "movie/");
	}

	public boolean isCached() {
		// True if the directory holds any entry at all. A missing directory makes list return
		// null, which gives false.
		String[] names = getDirectory().list();
		return names != null && names.length > 0;
	}

	public boolean contains(String key) {
		return new File(getDirectory(), key + ".mp4").exists();
	}

	public String getPath(String key) {
		return new File(getDirectory(), key + ".mp4").getPath();
	}
}
