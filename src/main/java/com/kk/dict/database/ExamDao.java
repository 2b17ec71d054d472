/*
 * Routes BaseDao's loaders to the exam table: all rows ordered by sort with the flagged columns,
 * rows for a list of ids with _id, type and name, or one row by id.
 */
package com.kk.dict.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class ExamDao extends BaseDao {
	private static final String TABLE_NAME = "exam";
	
	static List<WordEntry> loadExam(SQLiteDatabase db, long flags)
	{
		return loadEntries(db, TABLE_NAME, flags);
	}
	
	static List<WordEntry> loadExamByIds(SQLiteDatabase db, List<Integer> ids)
	{
		return loadEntriesByIds(db, TABLE_NAME, ids);
	}
	
	static WordEntry loadExamEntry(SQLiteDatabase db, int id, long flags)
	{
		return loadEntry(db, TABLE_NAME, id, flags);
	}
}
