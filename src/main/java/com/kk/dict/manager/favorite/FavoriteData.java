/*
 * Plain copy of one vocabulary-book entry, filled by FavoriteRepository.
 */
package com.kk.dict.manager.favorite;

/**
 * 生词本中的一个字
 */
public class FavoriteData {
	public static class FavoriteItem {
		public String word;
		public String pinyin;
		/** 加入的时间 */
		public long time;
	}
}
