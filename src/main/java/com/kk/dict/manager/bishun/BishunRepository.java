/*
 * Singleton reader for data package 5 that fetches the stroke-animation blob stored for a
 * character id.
 */
package com.kk.dict.manager.bishun;

import android.database.Cursor;

import com.kk.dict.manager.PackageFile;

/**
 * 笔顺动画（数据包 5）
 */
public class BishunRepository extends PackageFile {
	private static BishunRepository instance;

	private BishunRepository() {
		super(5);
	}

	public static synchronized BishunRepository getInstance() {
		if (instance == null) {
			instance = new BishunRepository();
		}
		return instance;
	}

	/**
	 * @param flags 调用方要的字段，条目总是整条读出
	 * @return 字 id 的笔顺动画，没有时为 null
	 */
	public BishunData.BishunMovie getItem(int id, long flags) {
		// Stays null both when the query gives no cursor and when no row matches, so callers have
		// a single case to check.
		BishunData.BishunMovie movie = null;
		Cursor c = query("SELECT data FROM movie WHERE id = ?", String.valueOf(id));
		if (c != null) {
			if (c.moveToFirst()) {
				movie = new BishunData.BishunMovie();
				movie.data = c.getBlob(0);
			}
			c.close();
		}
		return movie;
	}
}
