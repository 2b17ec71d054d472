/*
 * Singleton that turns a character code into a one-character string, looks it up in the vocabulary
 * book through NewWordStore and copies any entry it finds into a FavoriteItem.
 */
package com.kk.dict.manager.favorite;

import com.kk.dict.cidian.provider.NewWordStore;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.utils.AppGlobals;

/**
 * 生词本（Cidian.db 的 my_new_word）中的字
 */
public class FavoriteRepository {
	private static FavoriteRepository instance;

	public static synchronized FavoriteRepository getInstance() {
		if (instance == null) {
			instance = new FavoriteRepository();
		}
		return instance;
	}

	/**
	 * @param id 字的字符编码
	 * @return 生词本中的这个字，不在生词本中时为 null
	 */
	public FavoriteData.FavoriteItem getItem(int id, long flags) {
		// The char cast keeps only the low 16 bits of id, so id 65 searches for "A". flags is not
		// used.
		FavoriteInfo.WordInfo info = NewWordStore.findByWord(AppGlobals.appContext, String.valueOf((char) id));
		if (info == null) {
			return null;
		}
		FavoriteData.FavoriteItem item = new FavoriteData.FavoriteItem();
		item.word = info.word;
		item.pinyin = info.pinyin;
		item.time = info.time;
		return item;
	}
}
