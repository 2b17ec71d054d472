/*
 * Drives the text word-list screen under Robolectric. Each test builds the activity from an intent
 * carrying a text id, title, name and type, waits until the background load has set an adapter,
 * then reads rows straight from that adapter. The static helpers row and firstRow are shared with
 * other tests: firstRow lays the list out one pixel high so its first visible position is the row
 * the list was scrolled to. setUp reinstalls the vocabulary and empties the collected books, so
 * every test starts with the book uncollected.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.setNetwork;
import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExamGradedListActivityTest {
	/**
	 * The Robolectric application, used for intents, string resources, the book store and
	 * broadcasts.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Every list reads from the installed vocabulary, so it is installed before any activity
		// starts.
		CatalogActivityTest.installVocabulary();
		// Starts with no collected books, so findBook(2, 3) is null and the collect button is the
		// one shown until a test collects.
		BookDao.clearBooks(app);
		// no favourites upload after a book is collected
		setNetwork(-1);
	}

	private ExamGradedListActivity start(int textId, int type) {
		Intent intent = new Intent(app, ExamGradedListActivity.class).putExtra("text_id", textId)
				.putExtra("title", "八年级下册").putExtra("name", "桃花源记").putExtra("type", type);
		// setup() runs create, start and resume; the rows are loaded in the background, hence the
		// wait below.
		ExamGradedListActivity activity = Robolectric.buildActivity(ExamGradedListActivity.class, intent).setup().get();
		ListView list = activity.findViewById(R.id.exam_graded_list_container);
		// The adapter is set only once loading ends; returning earlier would make every row lookup
		// fail on a null adapter.
		waitFor(() -> list.getAdapter() != null);
		return activity;
	}

	/** A header's text, or a word row as "word|pinyin". */
	static String row(ListView list, int i) {
		// Inflates a fresh view for position i with no recycled view, so its texts come from the
		// adapter's data and not from any laid-out child.
		View view = list.getAdapter().getView(i, null, list);
		// Headers and word rows use different layouts; the root id tells them apart, and a header
		// yields just its sentence.
		if (view.getId() == R.id.frame_list_header) {
			return ((TextView) view.findViewById(R.id.text_header)).getText().toString();
		}
		return ((TextView) view.findViewById(R.id.exam_list_content_name_text_id)).getText() + "|"
				+ ((TextView) view.findViewById(R.id.exam_list_content_pinyin_text_id)).getText();
	}

	/** The first row shown after the list is laid out one pixel high. */
	static int firstRow(ListView list) {
		// Width 480 and height 1, both EXACTLY: with a one-pixel viewport only the row at the
		// scroll position is visible, so getFirstVisiblePosition reports where a jump left the
		// list.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1);
		return list.getFirstVisiblePosition();
	}

	@Test
	public void listShowsWordsUnderHeadersJumpsOpensAndCollects() {
		// Text 2 of type 3 holds two sentence headers, the first with one word and the second with
		// two: 1 + 1 + 1 + 2 = 5 rows.
		ExamGradedListActivity activity = start(2, 3);
		ListView list = activity.findViewById(R.id.exam_graded_list_container);
		View collect = activity.findViewById(R.id.exam_graded_header_collection_button_id);
		View cancel = activity.findViewById(R.id.exam_graded_header_cancel_collection_button_id);
		// The collect state is settled only after the book lookup finishes; waiting on it makes
		// the cancel check below read the final state.
		waitFor(() -> collect.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, cancel.getVisibility());
		assertEquals("桃花源记", ((TextView) activity.findViewById(R.id.exam_graded_list_text_header)).getText().toString());
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("缘溪行，忘路之远近", row(list, 0));
		assertEquals("缘|yuán", row(list, 1));
		assertEquals("阡陌交通，鸡犬相闻", row(list, 2));
		assertEquals("阡陌|qiān mò", row(list, 3));
		assertEquals("交通|jiāo tōng", row(list, 4));

		// the catalog popup jumps to the second header
		activity.findViewById(R.id.exam_graded_list_word_list_catalog_text).performClick();
		// The latest popup window is the catalog opened by the click above.
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		GridView grid = popup.getContentView().findViewById(R.id.popupwindow_gridview_id);
		// One grid cell per sentence header.
		assertEquals(2, grid.getAdapter().getCount());
		// Clicking cell 1, the second header, closes the popup and scrolls to adapter position 2,
		// where that header sits.
		grid.performItemClick(null, 1, 1);
		assertFalse(popup.isShowing());
		assertEquals(2, firstRow(list));

		// a character opens its page with the list's words, a word its word page
		list.getAdapter().getView(1, null, list).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		// Headers are left out: only the three word rows make up the passed list.
		assertEquals(Arrays.asList("缘", "阡陌", "交通"), next.getStringArrayListExtra("list"));
		assertEquals(0, next.getIntExtra("index", -1));
		assertEquals(AppHelper.getWordId("缘"), next.getIntExtra("id", 0));
		// Row 4 is the word 交通; its index 2 is its place among the words, not its adapter position
		// 4.
		list.getAdapter().getView(4, null, list).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(CizuOnlineDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("交通", next.getStringExtra("text"));
		assertEquals(2, next.getIntExtra("index", -1));

		// collect the book, then uncollect it
		collect.performClick();
		waitFor(() -> cancel.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.add_collection_recommend_toast_text), ShadowToast.getTextOfLatestToast());
		assertNotNull(BookDao.findBook(app, 2, 3));
		// Uncollecting deletes the same book, so findBook returns null again.
		cancel.performClick();
		waitFor(() -> collect.getVisibility() == View.VISIBLE);
		assertEquals(app.getString(R.string.cancel_collection_recommend_toast_text), ShadowToast.getTextOfLatestToast());
		assertNull(BookDao.findBook(app, 2, 3));
	}

	@Test
	public void eachTypeReadsItsOwnTableAndTheDetailPageScrollsTheList() {
		// type 1: a vocabulary list, type 2: an exam list
		assertEquals("词语", row(start(4, 1).findViewById(R.id.exam_graded_list_container), 0));
		// Text 2 with type 2 starts with 行, where type 3 starts with a sentence header: the type
		// decides which table fills the list.
		assertEquals("行", row(start(2, 2).findViewById(R.id.exam_graded_list_container), 0));

		// the character page reports the word it shows: the list scrolls to that word's row
		ExamGradedListActivity activity = start(2, 3);
		ListView list = activity.findViewById(R.id.exam_graded_list_container);
		// The detail page reports the shown word's index in the words-only list; index 2 is 交通,
		// which sits at adapter position 4.
		app.sendBroadcast(new Intent("com.kk.dict.cidian.action.broadcast_detail_listitem_info")
				.putExtra("param_detail_listitem_index", 2));
		// Runs the broadcast delivery queued on the main looper before the scroll is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, firstRow(list));

		// without a type the screen closes
		assertTrue(Robolectric.buildActivity(ExamGradedListActivity.class,
				new Intent(app, ExamGradedListActivity.class).putExtra("text_id", 2)).setup().get().isFinishing());
	}
}
