/*
 * Points BaseDao's loaders at the tingxie table: every row sorted by the sort column, several rows
 * by id with _id, type and name only, or one row by id.
 */
package com.kk.dict.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class DictationDao extends BaseDao {

	private static final String TABLE_NAME = "tingxie";

	static List<WordEntry> loadTingxie(SQLiteDatabase db, long flags)
	{
		return loadEntries(db, TABLE_NAME, flags);
	}

	static List<WordEntry> loadTingxieByIds(SQLiteDatabase db, List<Integer> ids)
	{
		return loadEntriesByIds(db, TABLE_NAME, ids);
	}

	static WordEntry loadTingxieEntry(SQLiteDatabase db, int id, long flags)
	{
		return loadEntry(db, TABLE_NAME, id, flags);
	}
}
