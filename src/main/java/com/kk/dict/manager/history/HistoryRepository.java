/*
 * Singleton that finds a character in the query history. It scans WordDao.getAllWords for an equal
 * word string and copies the first match into a HistoryItem.
 */
package com.kk.dict.manager.history;

import com.kk.dict.cidian.provider.WordDao;
import com.kk.dict.utils.AppGlobals;

/**
 * 查询历史（Cidian.db 的 new_word）中的字
 */
public class HistoryRepository {
	private static HistoryRepository instance;

	public static synchronized HistoryRepository getInstance() {
		if (instance == null) {
			instance = new HistoryRepository();
		}
		return instance;
	}

	/**
	 * @param id 字的字符编码
	 * @return 历史中最近的这一条，没有时为 null
	 */
	public HistoryData.HistoryItem getItem(int id, long flags) {
		String word = String.valueOf((char) id);
		// 按时间从新到旧
		for (WordDao.WordInfo info : WordDao.getAllWords(AppGlobals.appContext)) {
			// Stops at the first match, which under the list's order is the latest query. A
			// character that was never queried gives null.
			if (word.equals(info.word)) {
				HistoryData.HistoryItem item = new HistoryData.HistoryItem();
				item.word = info.word;
				item.pinyin = info.pinyin;
				item.time = info.time;
				return item;
			}
		}
		return null;
	}
}
