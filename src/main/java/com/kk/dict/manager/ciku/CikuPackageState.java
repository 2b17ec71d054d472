/*
 * Singleton reader for word package 3. Both getItem overloads run the same seven-column query, one
 * keyed by id and one by word text, and share readWord to turn the first row into a WordItem.
 * flags is accepted but not used.
 */
package com.kk.dict.manager.ciku;

import android.database.Cursor;

import com.kk.dict.manager.PackageFile;
import com.kk.dict.manager.ResourcePaths;

/**
 * 词库（数据包 3）
 */
public class CikuPackageState extends PackageFile {
	private static CikuPackageState instance;

	private CikuPackageState() {
		super(3);
	}

	public static synchronized CikuPackageState getInstance() {
		if (instance == null) {
			instance = new CikuPackageState();
		}
		return instance;
	}

	/**
	 * @param flags 调用方要的字段，条目总是整条读出
	 * @return 词库中 id 的词条，没有时为 null
	 */
	public CikuData.WordItem getItem(int id, long flags) {
		return readWord(query("SELECT id, word, pinyin, tongyici, fanyici, zhujie, type FROM word WHERE id = ?", String.valueOf(id)));
	}

	public CikuData.WordItem getItem(String word, long flags) {
		return readWord(query("SELECT id, word, pinyin, tongyici, fanyici, zhujie, type FROM word WHERE word = ?", word));
	}

	/**
	 * Reads only the first row and then closes the cursor. The column indexes follow the SELECT
	 * order the two queries share, so a column change must be made in both queries and here.
	 */
	private CikuData.WordItem readWord(Cursor c) {
		CikuData.WordItem item = null;
		if (c != null) {
			if (c.moveToFirst()) {
				item = new CikuData.WordItem();
				item.id = c.getInt(0);
				item.word = c.getString(1);
				item.pinyin = c.getString(2);
				item.tongyici = c.getString(3);
				item.fanyici = c.getString(4);
				// zhujie keeps the name of the saved file, which is built from the word id: id 7
				// gives ciku_7.html.
				item.zhujie = ResourcePaths.saveHtml(ResourcePaths.MEDIA, "ciku_" + item.id + ".html", c.getString(5));
				item.cizuType = c.getInt(6);
			}
			c.close();
		}
		return item;
	}
}
