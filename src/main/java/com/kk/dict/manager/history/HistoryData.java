/*
 * Plain copy of one query-history entry, filled by HistoryRepository.
 */
package com.kk.dict.manager.history;

/**
 * 查询历史中的一个字
 */
public class HistoryData {
	public static class HistoryItem {
		public String word;
		public String pinyin;
		/** 最近一次查询的时间 */
		public long time;
	}
}
