/*
 * Caches strings in the private content_cache preferences. Each value is stored under its key,
 * with its expiry in epoch milliseconds under key + "#expire"; an expiry of 0 means never. Expired
 * entries are removed lazily, when get finds them.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 网络内容的本地缓存，键为请求地址。
 */
public class CacheManager {
	private static final String PREFS_NAME = "content_cache";
	private static final String EXPIRE_SUFFIX = "#expire";
	private static CacheManager instance;

	private final SharedPreferences prefs;

	private CacheManager(Context context) {
		// Holding the application context keeps the singleton from retaining an Activity.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static synchronized CacheManager getInstance(Context context) {
		if (instance == null) {
			instance = new CacheManager(context);
		}
		return instance;
	}

	/**
	 * @return 缓存的内容；没有或已过期时为 null
	 */
	public String get(String key) {
		long expire = prefs.getLong(key + EXPIRE_SUFFIX, 0);
		if (expire != 0 && expire < System.currentTimeMillis()) {
			remove(key);
			return null;
		}
		return prefs.getString(key, null);
	}

	/**
	 * @param expires 为 false 时内容不过期，供请求失败时回退读取
	 */
	public void put(String key, String value, int ttlSeconds, boolean expires) {
		// Example: ttl 60 stores now + 60000 ms. With expires false, the stored 0 makes get return
		// the value indefinitely.
		prefs.edit().putString(key, value)
				.putLong(key + EXPIRE_SUFFIX, expires ? System.currentTimeMillis() + ttlSeconds * 1000L : 0)
				.apply();
	}

	public void remove(String key) {
		prefs.edit().remove(key).remove(key + EXPIRE_SUFFIX).apply();
	}
}
