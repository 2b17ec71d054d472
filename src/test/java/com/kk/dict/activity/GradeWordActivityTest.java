/*
 * Covers the grade character list opened for a type-1 book. The intent carries id, title, name,
 * description and type; the list loads in the background into header rows and rows of four
 * character cells, and tapping a cell opens the character page with every character of the text.
 * firstRow from ExamGradedListActivityTest reads the scroll position after a catalog jump, and the
 * collect and cancel buttons add and remove the book with id 1 and type 1 in BookDao. Any other
 * type, or id 0, finishes the screen during setup.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.setNetwork;
import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static com.kk.dict.activity.ExamGradedListActivityTest.firstRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.BookDao;
import com.kk.dict.utils.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GradeWordActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		CatalogActivityTest.installVocabulary();
		BookDao.clearBooks(app);
		// Same network setting as the exam list test, so collecting a book starts no favourites
		// upload.
		setNetwork(-1);
	}

	/**
	 * Only the type varies between tests; onlyATextOfType1Opens also puts id again as 0, which
	 * replaces the earlier value.
	 */
	private Intent intent(int type) {
		// as RecommendActivity opens a type-1 list
		return new Intent(app, GradeWordActivity.class).putExtra("id", 1).putExtra("title", "一年级上册")
				.putExtra("name", "识字1 天地人").putExtra("description", "天 地 人 你 我 他").putExtra("type", type);
	}

	/** A header's text, or the cells of a row joined by spaces. */
	private static String row(ListView list, int i) {
		View view = list.getAdapter().getView(i, null, list);
		// Only header views have text_header; in a character row findViewById returns null and the
		// cells are read instead.
		TextView header = view.findViewById(R.id.text_header);
		if (header != null) {
			return header.getText().toString();
		}
		StringBuilder cells = new StringBuilder();
		// Always reads four children: a short last row has empty cells, giving "wǒ 我;tā 他;;;".
		for (int c = 0; c < 4; c++) {
			// Each cell shows pinyin over the character on two lines; the newline becomes a space
			// and every cell ends with ';'.
			cells.append(((TextView) ((ViewGroup) view).getChildAt(c)).getText().toString().replace('\n', ' ')).append(';');
		}
		return cells.toString();
	}

	@Test
	public void gradeListShowsCharactersUnderHeadersJumpsOpensAndCollects() {
		GradeWordActivity activity = Robolectric.buildActivity(GradeWordActivity.class, intent(1)).setup().get();
		ListView list = activity.findViewById(R.id.grade_list_listview);
		View collect = activity.findViewById(R.id.grade_wrod_header_collection_button_id);
		View cancel = activity.findViewById(R.id.grade_wrod_header_cancel_collection_button_id);
		// Both the adapter and the collect state load in the background; waiting on both keeps
		// either from being read early.
		waitFor(() -> list.getAdapter() != null && collect.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.grade_list_loading_text).getVisibility());
		assertEquals("识字1 天地人", ((TextView) activity.findViewById(R.id.grade_list_name_text)).getText().toString());
		// Header, two rows for six characters (4 + 2), second header and one more row make 5.
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("会认的字", row(list, 0));
		assertEquals("tiān 天;dì 地;rén 人;nǐ 你;", row(list, 1));
		assertEquals("wǒ 我;tā 他;;;", row(list, 2));
		assertEquals("会写的字", row(list, 3));

		// the catalog popup jumps to the second header
		activity.findViewById(R.id.grade_list_catalog_text).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		GridView grid = popup.getContentView().findViewById(R.id.popupwindow_gridview_id);
		assertEquals(2, grid.getAdapter().getCount());
		grid.performItemClick(null, 1, 1);
		assertFalse(popup.isShowing());
		// The second header sits at position 3, after the first header and its two rows.
		assertEquals(3, firstRow(list));

		// a character opens its page, with all the characters of the text
		((ViewGroup) list.getAdapter().getView(2, null, list)).getChildAt(0).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Arrays.asList("天", "地", "人", "你", "我", "他", "一", "二", "三", "上"), next.getStringArrayListExtra("list"));
		assertEquals(4, next.getIntExtra("index", -1));
		assertEquals(AppHelper.getWordId("我"), next.getIntExtra("id", 0));
		assertTrue(next.getBooleanExtra("isadd_history", false));

		// collect the book, then uncollect it
		collect.performClick();
		waitFor(() -> cancel.getVisibility() == View.VISIBLE);
		// The book is stored under id 1 and type 1, the intent's id and type.
		assertNotNull(BookDao.findBook(app, 1, 1));
		cancel.performClick();
		waitFor(() -> collect.getVisibility() == View.VISIBLE);
		assertNull(BookDao.findBook(app, 1, 1));
	}

	@Test
	public void onlyATextOfType1Opens() {
		// Type 2 finishes the screen already during setup.
		assertTrue(Robolectric.buildActivity(GradeWordActivity.class, intent(2)).setup().get().isFinishing());
		// A type-1 intent whose id is 0 also finishes.
		assertTrue(Robolectric.buildActivity(GradeWordActivity.class, intent(1).putExtra("id", 0)).setup().get().isFinishing());
	}
}
