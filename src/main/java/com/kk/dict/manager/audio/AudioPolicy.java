/*
 * Singleton reader for data package 8. getItem looks a word up in the zhujie table, writes the
 * annotation HTML out as a media file and returns that file's name inside an AudioItem.
 */
package com.kk.dict.manager.audio;

import android.database.Cursor;

import com.kk.dict.manager.PackageFile;
import com.kk.dict.manager.ResourcePaths;

/**
 * 完整词库（词语注解）（数据包 8）
 */
public class AudioPolicy extends PackageFile {
	private static AudioPolicy instance;

	private AudioPolicy() {
		super(8);
	}

	public static synchronized AudioPolicy getInstance() {
		if (instance == null) {
			instance = new AudioPolicy();
		}
		return instance;
	}

	/**
	 * @param id 单字的字符编码
	 */
	public AudioData.AudioItem getItem(int id, long flags) {
		// The char cast keeps only the low 16 bits of id, so id 65 looks up the word "A".
		return getItem(String.valueOf((char) id), flags);
	}

	/**
	 * @param flags 调用方要的字段，条目总是整条读出
	 * @return word 的完整注解，没有时 zhujie 为 ""
	 */
	public AudioData.AudioItem getItem(String word, long flags) {
		AudioData.AudioItem item = new AudioData.AudioItem();
		Cursor c = query("SELECT rowid, zhujie FROM zhujie WHERE word = ?", word);
		if (c != null) {
			if (c.moveToFirst()) {
				// The file name is built from the row id, so rowid 42 always gives full_42.html.
				item.zhujie = ResourcePaths.saveHtml(ResourcePaths.MEDIA, "full_" + c.getLong(0) + ".html", c.getString(1));
			}
			c.close();
		}
		return item;
	}
}
