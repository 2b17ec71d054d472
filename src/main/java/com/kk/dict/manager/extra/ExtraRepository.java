/*
 * Singleton that reads a character's word, stroke order and short definition from the shared
 * DictDatabase rather than from a numbered package. flags is not used.
 */
package com.kk.dict.manager.extra;

import android.database.Cursor;

import com.kk.dict.db.dict.DictDatabase;

/**
 * 字的附加信息，读自 zidian.db
 */
public class ExtraRepository {
	private static ExtraRepository instance;

	public static synchronized ExtraRepository getInstance() {
		if (instance == null) {
			instance = new ExtraRepository();
		}
		return instance;
	}

	/**
	 * @param flags 调用方要的字段，条目总是整条读出
	 * @return 字 id 的附加信息，没有时为 null
	 */
	public ExtraData.ExtraItem getItem(int id, long flags) {
		// Stays null unless a row matches the id. The cursor is closed whenever the query returns
		// one.
		ExtraData.ExtraItem item = null;
		Cursor c = DictDatabase.getInstance().query("SELECT word, bishun, detail FROM word WHERE id = ?", String.valueOf(id));
		if (c != null) {
			if (c.moveToFirst()) {
				item = new ExtraData.ExtraItem();
				item.word = c.getString(0);
				item.bishun = c.getString(1);
				item.detail = c.getString(2);
			}
			c.close();
		}
		return item;
	}
}
