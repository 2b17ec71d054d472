/*
 * Fetches word entries tied to the fixed CLASSICAL_PRESS_KEY by passing that key to BaseDao's
 * loaders along with the caller's open database handle; VocabularyDatabase calls the list form and
 * the single-entry form.
 */
package com.kk.dict.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.List;

public class ClassicalWordQuery extends BaseDao {
	private static final String CLASSICAL_PRESS_KEY = "wenyanwen";
	
	static List<WordEntry> queryClassicalWords(SQLiteDatabase database,
			long dictVersion) {
		return BaseDao.loadEntries(database, CLASSICAL_PRESS_KEY, dictVersion);
	}
	
	static List<WordEntry> queryClassicalWordsByIds(SQLiteDatabase database,
			List<Integer> ids) {
		return BaseDao.loadEntriesByIds(database, CLASSICAL_PRESS_KEY, ids);
	}
	
	static WordEntry queryClassicalEntry(SQLiteDatabase database, int book,
			long dictVersionFlags) {
		return BaseDao.loadEntry(database, CLASSICAL_PRESS_KEY, book, dictVersionFlags);
	}
}
