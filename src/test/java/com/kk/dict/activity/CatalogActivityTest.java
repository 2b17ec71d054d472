/*
 * Checks the catalog screens that read vocabulary.db. CatalogActivity lists the table named by its
 * table extra and opens ExamGradedListActivity with the entry's id, its name and a type fixed per
 * table. ExamGradedActivity groups exam books under their titles. installVocabulary gives each
 * test its own copy of the database in a new temporary storage root. rowText builds rows straight
 * from the adapter, so the checks do not depend on what the ListView has laid out.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.database.VocabularyDatabase;
import com.kk.dict.utils.AppGlobals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CatalogActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Copies the vocabulary.db asset into a fresh storage root, as SplashActivity does. */
	public static void installVocabulary() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// A new temporary root on every call keeps one test's database out of the next; the
		// trailing slash matters because paths are built by appending to it.
		AppGlobals.storageRoot = Files.createTempDirectory("storage").toFile().getPath() + "/kkdict_cidian/";
		new File(AppGlobals.storageRoot + "dict").mkdirs();
		VocabularyDatabase.getInstance().closeDatabase();
		try (InputStream in = app.getAssets().open("vocabulary.db");
				OutputStream out = new FileOutputStream(AppGlobals.storageRoot + "dict/vocabulary.db")) {
			in.transferTo(out);
		}
	}

	/** The text of row i of the list (a header, or the first text of an entry row). */
	static String rowText(ListView list, int i) {
		// A null convertView makes the adapter inflate a new row on each call.
		View row = list.getAdapter().getView(i, null, list);
		TextView text = row.findViewById(R.id.text_header);
		if (text == null) {
			text = row.findViewById(R.id.recommend_vocabulary_name_text);
		}
		return text.getText().toString();
	}

	@Before
	public void setUp() throws Exception {
		installVocabulary();
	}

	@Test
	public void catalogListsItsEntriesAndOpensOne() {
		CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class,
				new Intent(app, CatalogActivity.class).putExtra("table", "classical")).setup().get();
		ListView list = activity.findViewById(R.id.catalog_listview_id);
		// The adapter is set only after an asynchronous load, so its presence shows the data is
		// ready.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(app.getString(R.string.classical_chinese_text),
				((TextView) activity.findViewById(R.id.catalog_title)).getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("《论语》十二章", rowText(list, 0));
		assertEquals("桃花源记", rowText(list, 1));

		// The click goes to the built row itself, and the started intent that follows shows the
		// row carries its own click handling.
		list.getAdapter().getView(1, null, list).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExamGradedListActivity.class.getName(), next.getComponent().getClassName());
		// The classical table gives type 3, and the second row carries text_id 2.
		assertEquals(2, next.getIntExtra("text_id", 0));
		assertEquals("桃花源记", next.getStringExtra("name"));
		assertEquals(3, next.getIntExtra("type", 0));
	}

	@Test
	public void eachTableOpensItsOwnListType() {
		String[] tables = { "composition", "dictation", "general", "chengyu_bianxi" };
		String[] firsts = { "描写春天的词语", "一年级上册听写", "常见错别字", "不胫而走与不翼而飞" };
		for (int t = 0; t < tables.length; t++) {
			CatalogActivity activity = Robolectric.buildActivity(CatalogActivity.class,
					new Intent(app, CatalogActivity.class).putExtra("table", tables[t])).setup().get();
			ListView list = activity.findViewById(R.id.catalog_listview_id);
			waitFor(() -> list.getAdapter() != null);
			assertEquals(firsts[t], rowText(list, 0));
			list.getAdapter().getView(0, null, list).performClick();
			// Types run from 4 in the order of the tables array: composition 4, dictation 5,
			// general 6, chengyu_bianxi 7.
			assertEquals(4 + t, shadowOf(activity).getNextStartedActivity().getIntExtra("type", 0));
		}
		// without a table the screen closes
		assertTrue(Robolectric.buildActivity(CatalogActivity.class).setup().get().isFinishing());
	}

	@Test
	public void examBooksAreGroupedByTitleAndOpenTheirList() {
		ExamGradedActivity activity = Robolectric.buildActivity(ExamGradedActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.exam_graded_listview_id);
		waitFor(() -> list.getAdapter() != null);
		// titles in order of first appearance, each followed by its books
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("小学", rowText(list, 0));
		assertEquals("小升初易错词语", rowText(list, 1));
		assertEquals("小学常考多音字", rowText(list, 2));
		assertEquals("初中", rowText(list, 3));
		assertEquals("中考高频成语", rowText(list, 4));

		// Row 4 is the book under the second title, 初中; its intent carries that title along with
		// the book's name, id 3 and type 2.
		list.getAdapter().getView(4, null, list).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExamGradedListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getIntExtra("text_id", 0));
		assertEquals("初中", next.getStringExtra("title"));
		assertEquals("中考高频成语", next.getStringExtra("name"));
		assertEquals(2, next.getIntExtra("type", 0));
	}
}
