/*
 * Checks VocabularyDatabase against the vocabulary.db shipped in assets, and ExamDao and
 * VocabularyQuery against a small hand-built schema. The first test points storage at a new temp
 * directory and copies the asset into the database's directory. It then checks the file's CRC
 * against vocabulary.info and reads a category tree and the word list of its first item. The
 * second test shows that rows with no word text still load.
 */
package com.kk.dict.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;


import com.kk.dict.utils.AppGlobals;
import com.kk.dict.utils.Entity;
import com.kk.dict.view.ResultViewItems;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VocabularyDatabaseTest {

	@Test
	public void readsCategoryTreeAndWordListFromTheAsset() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// A new temp root guarantees no database file exists before the copy. closeDatabase is
		// called first because the singleton may still hold a database from another test.
		AppGlobals.storageRoot = Files.createTempDirectory("kkdict").toString() + "/";
		VocabularyDatabase db = VocabularyDatabase.getInstance();
		db.closeDatabase();
		assertFalse(db.hasDatabaseFile());
		// 与 SplashActivity 一样把 assets 中的数据库复制到位
		new File(db.getDbDirectory()).mkdirs();
		// The copy must go to getDbDirectory() plus getDbFileName(), the path hasDatabaseFile
		// checks.
		try (InputStream in = context.getAssets().open("vocabulary.db");
				FileOutputStream out = new FileOutputStream(db.getDbDirectory() + db.getDbFileName())) {
			in.transferTo(out);
		}
		assertTrue(db.hasDatabaseFile());
		try (InputStream in = context.getAssets().open("vocabulary.info")) {
			// vocabulary.info holds the expected CRC as decimal text.
			assertEquals(Long.parseLong(new String(in.readAllBytes())), db.getDbFileCrc());
		}

		Entity.ResultGroups tree = db.getCategoryTree(3L, 3L, 79L);
		assertEquals("小学语文", tree.words.get(0).name);
		assertEquals("一年级上册", tree.groups.get(0).get(0).name);
		VocabularyQuery.VocabularyItem first = tree.subGroups.get(0).get(0).get(0);
		assertEquals("识字1 天地人", first.name);

		// Row 0 has type 1 and a heading string as its data, while row 1 carries a List of
		// ListItem, so callers must check the type before casting the data.
		List<ResultViewItems.ListItem2> rows = db.getWordListItems(16L, first.id);
		assertEquals(1, rows.get(0).type);
		assertEquals("会认的字", rows.get(0).data);
		@SuppressWarnings("unchecked")
		List<ResultViewItems.ListItem> line = (List<ResultViewItems.ListItem>) rows.get(1).data;
		assertEquals("天", line.get(0).word);
		assertEquals("tiān", line.get(0).pinyin);
		db.closeDatabase();
	}

	@Test
	public void rowsWithoutWordsLoadWithNoGroups() {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE exam (_id INTEGER PRIMARY KEY, type TEXT, name TEXT, description TEXT, word TEXT, sort INTEGER)");
		db.execSQL("CREATE TABLE vocabulary (_id INTEGER PRIMARY KEY, name TEXT, description TEXT, title TEXT,"
				+ " word TEXT, press_id INTEGER, type INTEGER, sort INTEGER)");
		db.execSQL("INSERT INTO exam (_id, name, sort) VALUES (1, '一', 1), (2, '二', 2)");
		db.execSQL("INSERT INTO vocabulary (_id, name, press_id, sort) VALUES (1, '一', 1, 1), (2, '二', 1, 2)");
		// Rows whose word column is null still load, each with an empty groups list.
		List<BaseDao.WordEntry> entries = ExamDao.loadExam(db, BaseDao.FLAG_ALL);
		assertEquals(2, entries.size());
		assertTrue(entries.get(0).groups.isEmpty());
		assertEquals(2, VocabularyQuery.queryItemsByPress(db, 1, VocabularyQuery.FIELD_WORD).size());
	}
}
