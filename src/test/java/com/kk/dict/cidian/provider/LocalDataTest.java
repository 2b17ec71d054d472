/*
 * Exercises the app's local storage. It covers settings through AppSettings and the content
 * provider, the asynchronous notebook, history and book lists of AsyncDictDatabase, the search
 * history table, and CidianDbHelper's upgrade path. Each asynchronous call takes a request code
 * and a ResultCallback. await() wraps one such call and idles the main looper until the callback
 * has fired. The upgrade test compares the column sets of an upgraded version-one database with
 * those of a newly created one.
 */
package com.kk.dict.cidian.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;


import com.kk.dict.user.favorite.FavoriteInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
	private final Context context = RuntimeEnvironment.getApplication();

	/** Runs one AsyncDictDatabase request and waits for its result on the main looper. */
	static Object await(java.util.function.Consumer<AsyncHandlerBase.ResultCallback> request) throws Exception {
		// Slot 0 holds the payload and slot 1 a done flag; the flag is separate because a null
		// payload is a valid answer.
		final Object[] result = { null, false };
		request.accept((code, payload) -> {
			result[0] = payload;
			result[1] = true;
		});
		// Up to 500 rounds of 10 ms give the background work about five seconds; each round idles
		// the main looper, where the callback is delivered.
		for (int i = 0; i < 500 && !(Boolean) result[1]; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no result", (Boolean) result[1]);
		return result[0];
	}

	@Test
	public void settingsPersistInTheProvider() {
		// 2 is the font size before anything has been set.
		assertEquals(2, AppSettings.getFontSize(context));
		assertTrue(AppSettings.setFontSize(context, 3));
		assertTrue(AppSettings.setSaveHistory(context, false));
		// Reading the provider's setting table directly shows the values are stored there, with
		// text_size 3 and the false history flag kept as 0.
		try (Cursor c = context.getContentResolver().query(Uri.parse("content://com.kk.dict.cidian/setting"),
				new String[] { "text_size", "record_history" }, null, null, null)) {
			assertTrue(c.moveToFirst());
			assertEquals(3, c.getInt(0));
			assertEquals(0, c.getInt(1));
		}
		assertEquals(3, AppSettings.getFontSize(context));
		assertFalse(AppSettings.isHistoryEnabled(context));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void notebookHistoryAndBooksAddListDelete() throws Exception {
		AsyncDictDatabase db = AsyncDictDatabase.getInstance(context);
		// 生词本：同一个字只留最新的一条
		FavoriteInfo.WordInfo hao = new FavoriteInfo.WordInfo("好", "hǎo", 6, 4, 1000L);
		// Two adds of 好 with times 1000 and 2000 plus one of 天 leave only two entries in the list
		// loaded next.
		assertEquals(true, await(cb -> db.addFavorite(1, context, hao, cb)));
		assertEquals(true, await(cb -> db.addFavorite(1, context, new FavoriteInfo.WordInfo("好", "hǎo", 6, 4, 2000L), cb)));
		assertEquals(true, await(cb -> db.addFavorite(1, context, new FavoriteInfo.WordInfo("天", "tiān", 4, 4, 3000L), cb)));
		List<FavoriteInfo.WordInfo> notebook = (List<FavoriteInfo.WordInfo>) await(cb -> db.loadFavoriteList(2, context, cb));
		assertEquals(2, notebook.size());
		// Removes whichever entry the list gives first, leaving one.
		await(cb -> db.removeFavorite(3, context, notebook.get(0), cb));
		assertEquals(1, ((List<?>) await(cb -> db.loadFavoriteList(2, context, cb))).size());
		assertEquals(true, await(cb -> db.clearFavorites(4, context, cb)));
		assertEquals(0, ((List<?>) await(cb -> db.loadFavoriteList(2, context, cb))).size());

		// 历史记录
		db.addItemQuietly(context, new WordDao.WordInfo("人", "rén", 2, 4));
		// addItemQuietly takes no callback; the awaited load below still sees its row alongside
		// this one, giving two.
		assertEquals(true, await(cb -> db.addItem(5, context, new WordDao.WordInfo("大", "dà", 3, 4), cb)));
		List<WordDao.WordInfo> history = (List<WordDao.WordInfo>) await(cb -> db.loadItemList(6, context, cb));
		assertEquals(2, history.size());
		await(cb -> db.removeItem(7, context, history.get(0), cb));
		assertEquals(1, ((List<?>) await(cb -> db.loadItemList(6, context, cb))).size());
		assertEquals(true, await(cb -> db.clearItems(8, context, cb)));
		assertEquals(0, ((List<?>) await(cb -> db.loadItemList(6, context, cb))).size());

		// 收藏的词表
		assertEquals(true, await(cb -> db.addBook(9, context, new FavoriteInfo.BookInfo(12, 1, 100L), cb)));
		assertEquals(true, await(cb -> db.addBook(9, context, new FavoriteInfo.BookInfo(3, 2, 200L), cb)));
		assertEquals(2, ((List<?>) await(cb -> db.loadBookList(10, context, cb))).size());
		// findBook looks up by book id and type, 12 and 1 here, matching the first book added.
		FavoriteInfo.BookInfo found = (FavoriteInfo.BookInfo) await(cb -> db.findBook(11, context, 12, 1, cb));
		assertEquals(12, found.bookId);
		// Removing by book id 12 drops only that book, leaving the one with id 3.
		assertEquals(true, await(cb -> db.removeBooksByBookId(12, context, 12, cb)));
		List<FavoriteInfo.BookInfo> books = (List<FavoriteInfo.BookInfo>) await(cb -> db.loadBookList(10, context, cb));
		assertEquals(1, books.size());
		assertEquals(3, books.get(0).bookId);
	}

	@Test
	public void searchHistoryKeepsOneNewestCopy() {
		SearchHistoryTable.insert(context, "好");
		SearchHistoryTable.insert(context, "天");
		SearchHistoryTable.insert(context, "好");
		assertEquals("好", SearchHistoryTable.load(context).get(0));
		assertEquals(2, SearchHistoryTable.load(context).size());
		SearchHistoryTable.delete(context, "好");
		assertEquals(1, SearchHistoryTable.load(context).size());
		SearchHistoryTable.clearAll(context);
		assertEquals(0, SearchHistoryTable.load(context).size());
	}

	@Test
	public void upgradeFromVersionOneEndsWithTheColumnsOfANewInstall() {
		// 版本 1 的设置表：onCreate 的列减去升级各步所加的列
		SQLiteDatabase old = SQLiteDatabase.create(null);
		// An in-memory database holds the version-one setting table, so the upgrade can be run on
		// it without touching the app's own file.
		old.execSQL("CREATE TABLE setting (_id INTEGER PRIMARY KEY AUTOINCREMENT, text_size INTEGER, display_mode INTEGER,"
				+ " auto_download INTEGER, sdcard_path TEXT, keyboard_height INTEGER, sort_type INTEGER, typeface INTEGER,"
				+ " count_study_total INTEGER, study_proportion INTEGER, remind_hour INTEGER, remind_minute INTEGER,"
				+ " is_remind_study INTEGER, show_study_first INTEGER)");
		// One settings row means the upgrade runs against a table that already has data.
		old.execSQL("INSERT INTO setting (_id, text_size) VALUES (1, 2)");
		CidianDbHelper helper = new CidianDbHelper(context, "Cidian.db", 18);
		// Runs every upgrade step from version 1 to 18 on the old database.
		helper.onUpgrade(old, 1, 18);
		SQLiteDatabase fresh = SQLiteDatabase.create(null);
		helper.onCreate(fresh);
		for (String table : new String[] { "setting", "new_word", "download", "my_new_word", "my_book", "style2" }) {
			// Columns are compared as sorted sets, so the order in which the steps added them does
			// not matter; the table name is the failure message.
			assertEquals(table, columns(fresh, table), columns(old, table));
		}
		// The upgrade must also leave style2 holding 14 rows.
		assertEquals(14, DatabaseUtils.queryNumEntries(old, "style2"));
	}

	private static Set<String> columns(SQLiteDatabase db, String table) {
		// LIMIT 0 returns no rows but still reports the column names.
		try (Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null)) {
			return new TreeSet<>(Arrays.asList(c.getColumnNames()));
		}
	}
}
