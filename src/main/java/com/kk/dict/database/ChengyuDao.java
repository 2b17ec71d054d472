/*
 * Binds BaseDao's three loaders to the chengyubianxi table: all rows in sort order with the chosen
 * columns, selected rows by id with _id, type and name, or a single row by id.
 */
package com.kk.dict.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class ChengyuDao extends BaseDao {

	private static final String TABLE_NAME = "chengyubianxi";

	static List<WordEntry> loadChengyu(SQLiteDatabase db, long flags)
	{
		return loadEntries(db, TABLE_NAME, flags);
	}

	static List<WordEntry> loadChengyuByIds(SQLiteDatabase db, List<Integer> ids)
	{
		return loadEntriesByIds(db, TABLE_NAME, ids);
	}

	static WordEntry loadChengyuEntry(SQLiteDatabase db, int id, long flags)
	{
		return loadEntry(db, TABLE_NAME, id, flags);
	}
}
