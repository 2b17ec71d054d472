/*
 * Hands BaseDao's loaders the guifan table: whole table in sort order with flagged columns,
 * id-selected rows carrying _id, type and name, or a single row by id.
 */
package com.kk.dict.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class RuleDao extends BaseDao {
	private static final String TABLE_NAME = "guifan";
	
	static List<WordEntry> loadGuifan(SQLiteDatabase db, long flags)
	{
		return loadEntries(db, TABLE_NAME, flags);
	}
	
	static List<WordEntry> loadGuifanByIds(SQLiteDatabase db, List<Integer> ids)
	{
		return loadEntriesByIds(db, TABLE_NAME, ids);
	}
	
	static WordEntry loadGuifanEntry(SQLiteDatabase db, int id, long flags)
	{
		return loadEntry(db, TABLE_NAME, id, flags);
	}
}
