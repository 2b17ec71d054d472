/*
 * Singleton reader for voice package 2. It returns the raw audio blob stored under a syllable
 * name, or null when the query gives no cursor or the name has no row.
 */
package com.kk.dict.manager.voice;

import android.database.Cursor;

import com.kk.dict.manager.PackageFile;

/**
 * 语音（数据包 2）
 */
public class DataManagerType2 extends PackageFile {
	private static DataManagerType2 instance;

	private DataManagerType2() {
		super(2);
	}

	public static synchronized DataManagerType2 getInstance() {
		if (instance == null) {
			instance = new DataManagerType2();
		}
		return instance;
	}

	/**
	 * @param name 带调音节，如 "hǎo3"
	 * @return 语音数据（WAV），没有时为 null
	 */
	public byte[] getItem(String name) {
		byte[] data = null;
		Cursor c = query("SELECT data FROM voice WHERE name = ?", name);
		if (c != null) {
			if (c.moveToFirst()) {
				data = c.getBlob(0);
			}
			c.close();
		}
		return data;
	}
}
