/*
 * Package-private static helpers that pass the zuowen table name, an id and the caller's flags
 * unchanged to BaseDao's loadEntries and loadEntry, returning whatever those return.
 */
package com.kk.dict.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

/**
 * Entries in the zuowen (composition) table, book type 4; all loading is done by BaseDao.
 */
public class NewWordQuery extends BaseDao {

	private static final String TABLE_NAME = "zuowen";

	static List<WordEntry> queryCompositionWords(SQLiteDatabase db, long flags)
	{
		return loadEntries(db, TABLE_NAME, flags);
	}

	static WordEntry queryCompositionEntry(SQLiteDatabase db, int id, long flags)
	{
		return loadEntry(db, TABLE_NAME, id, flags);
	}
}
