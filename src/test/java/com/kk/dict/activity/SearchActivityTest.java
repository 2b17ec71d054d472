/*
 * Robolectric tests of the search screen. Typed text is routed to a character page, a pinyin
 * result or an online word page. The tests also cover the history list with deleting, clearing and
 * filtering, the word-package download offer, and the handwriting pad. setUp reinstalls the zidian
 * database and clears the search history, so each test starts with an empty history.
 * installZidian, open and rows are static so that other tests in the package can reuse them.
 * search opens a new screen for every call, so history builds up only through SearchHistoryTable.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.setNetwork;
import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.SearchHistoryTable;
import com.kk.dict.db.dict.DictDatabase;
import com.kk.dict.utils.AppGlobals;
import com.kk.dict.utils.WordQuery;
import com.kk.dict.view.HanziListView;
import com.kk.dict.view.ResultViewItems.ListItem;
import com.kk.dict.view.ResultViewItems.ListItem2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// Runs before the history is cleared, because it gives the app context and storage root
		// that the database work uses.
		installZidian();
		SearchHistoryTable.clearAll(app);
	}

	/** Installs zidian.db from the assets as SplashActivity does. */
	public static void installZidian() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppGlobals.appContext = app;
		// Each call makes a new temporary directory, so no test reads a database file left by
		// another. The trailing slash matters because later paths are appended directly, as in
		// storageRoot + "dict".
		AppGlobals.storageRoot = Files.createTempDirectory("storage").toFile().getPath() + "/kkdict_cidian/";
		new File(AppGlobals.storageRoot + "dict").mkdirs();
		// Runs before the copy, so the singleton is not left holding a database from an earlier
		// directory.
		DictDatabase.getInstance().closeDatabase();
		try (InputStream in = app.getAssets().open("zidian.db");
				OutputStream out = new FileOutputStream(AppGlobals.storageRoot + "dict/zidian.db")) {
			in.transferTo(out);
		}
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// setup only drives the lifecycle. Idling the main looper runs the work that was posted
		// during it before the caller inspects any views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The rows of a character list: "[header]" for a header row, then each character. */
	static List<String> rows(HanziListView view) {
		ListView list = view.findViewById(R.id.hanzi_list_listview);
		List<String> rows = new ArrayList<String>();
		// When no adapter is set, the result is empty, which waitFor treats as not yet loaded.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			ListItem2 item = (ListItem2) list.getAdapter().getItem(i);
			// Type 1 rows are headers whose data is the reading. Any other row holds a list of
			// cells, so a row with three characters adds three entries.
			if (item.type == 1) {
				rows.add("[" + item.data + "]");
			} else {
				for (ListItem cell : (List<ListItem>) item.data) {
					rows.add(cell.word);
				}
			}
		}
		return rows;
	}

	SearchActivity search(String text) {
		SearchActivity activity = open(SearchActivity.class, new Intent(app, SearchActivity.class));
		((EditText) activity.findViewById(R.id.search_edit)).setText(text);
		activity.findViewById(R.id.search_button).performClick();
		return activity;
	}

	List<String> history(SearchActivity activity) {
		List<String> words = new ArrayList<String>();
		ListView list = activity.findViewById(R.id.search_history_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Only the word of each WordQuery is compared, so the order and filtering of the list
			// are what the tests check.
			words.add(((WordQuery) list.getAdapter().getItem(i)).entry.word);
		}
		return words;
	}

	@Test
	public void typingACharacterOpensItsPage() {
		SearchActivity activity = search("好");
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		// The id extra carries the character's code as an int, which is what the char literal is
		// compared with.
		assertEquals('好', next.getIntExtra("id", 0));
		// The running flag must be cleared again once the detail page has been started.
		assertFalse(activity.actionRunning);
	}

	@Test
	public void aPinyinListsItsCharacters() {
		// The input is typed in mixed case but the extra must be lower case.
		Intent next = shadowOf(search("Hao")).getNextStartedActivity();
		assertEquals("hao", next.getStringExtra("search"));
		PinyinSearchResultActivity result = open(PinyinSearchResultActivity.class, next);
		HanziListView list = (HanziListView) ((ViewFlipper) result.findViewById(R.id.flipper_container)).getChildAt(1);
		waitFor(() -> rows(list).size() > 0);
		// 常用字先列出；好 有 hǎo、hào 两个读音
		assertEquals(Arrays.asList("[hǎo]", "好", "[hào]", "好"), rows(list));
	}

	@Test
	public void aWordOpensItsWordPage() {
		// 没有词库包时打开在线的词语页
		Intent next = shadowOf(search("你好")).getNextStartedActivity();
		assertEquals(CizuOnlineDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("你好", next.getStringExtra("text"));
	}

	@Test
	public void historyListsDeletesOneAndClearsAll() {
		search("你");
		search("hao");
		search("你好");
		SearchActivity activity = open(SearchActivity.class, new Intent(app, SearchActivity.class));
		// History is listed newest first.
		assertEquals(Arrays.asList("你好", "hao", "你"), history(activity));

		ListView list = activity.findViewById(R.id.search_history_list);
		// A long press on position 1 ("hao") only asks for confirmation. The deletion happens on
		// the positive button and must reach both the shown list and the stored table.
		list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
		assertEquals(Arrays.asList("你好", "你"), history(activity));
		assertEquals(Arrays.asList("你好", "你"), SearchHistoryTable.load(app));

		activity.findViewById(R.id.search_clear_history).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
		assertTrue(SearchHistoryTable.load(app).isEmpty());
		// After clearing, the empty text replaces the list rather than showing an empty list.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_empty_text).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.search_history_list).getVisibility());
	}

	@Test
	public void anEmptySearchChangesNothing() {
		SearchActivity activity = search("  ");
		// Whitespace-only input counts as empty: nothing is started and nothing is stored.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(SearchHistoryTable.load(app).isEmpty());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_empty_text).getVisibility());
	}

	@Test
	public void typedTextNarrowsTheHistoryShortestFirst() {
		// Inserted in this order, so 大好 is the most recent entry and 好人 the oldest.
		for (String word : new String[] { "好人", "天", "好", "大好" }) {
			SearchHistoryTable.insert(app, word);
		}
		SearchActivity activity = open(SearchActivity.class, new Intent(app, SearchActivity.class));
		assertEquals(Arrays.asList("大好", "好", "天", "好人"), history(activity));
		((EditText) activity.findViewById(R.id.search_edit)).setText("好");
		// Only entries containing 好 remain, shortest first. Between the equal-length 大好 and 好人,
		// the more recent 大好 comes first.
		assertEquals(Arrays.asList("好", "大好", "好人"), history(activity));
	}

	@Test
	public void theWordPackageDownloadIsOfferedOnWifiOnly() {
		SearchActivity activity = open(SearchActivity.class, new Intent(app, SearchActivity.class));
		View download = activity.findViewById(R.id.search_ciku_download);
		assertEquals(View.VISIBLE, download.getVisibility());
		// With -1 as the network type, the click opens no dialog. Only TYPE_WIFI brings up the
		// confirmation whose message is wifi_download_ciku.
		setNetwork(-1);
		download.performClick();
		assertNull(ShadowDialog.getLatestDialog());
		setNetwork(ConnectivityManager.TYPE_WIFI);
		download.performClick();
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message);
		assertEquals(app.getString(R.string.wifi_download_ciku), message.getText().toString());
	}

	@Test
	public void handwrittenStrokesGiveCandidatesAndAPickedOneGoesIntoTheBox() {
		// input_mode 1 opens the screen with the handwriting panel already showing.
		SearchActivity activity = open(SearchActivity.class, new Intent(app, SearchActivity.class).putExtra("input_mode", 1));
		View pad = activity.findViewById(R.id.search_hwr_view);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.search_hwr_panel).getVisibility());
		// 一横：按下、移动、抬起，停笔 500 毫秒后识别
		long t = SystemClock.uptimeMillis();
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 150, 0));
		// Each move is stamped x milliseconds after the down, so the events arrive in time order
		// and end before the up at t + 300.
		for (int x = 60; x <= 260; x += 20) {
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 150, 0));
		}
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 260, 150, 0));
		// Advances the clock past the pause after the last stroke, so that recognition runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));

		LinearLayout options = activity.findViewById(R.id.search_hwr_options);
		EditText box = activity.findViewById(R.id.search_edit);
		// The first candidate is also written into the box straight away, and the others remain as
		// alternatives.
		assertTrue(options.getChildCount() > 1);
		assertEquals("一", ((Button) options.getChildAt(0)).getText().toString());
		assertEquals("一", box.getText().toString());

		Button picked = (Button) options.getChildAt(1);
		String word = picked.getText().toString();
		// Picking a candidate replaces the box text and empties the candidate row.
		picked.performClick();
		assertEquals(word, box.getText().toString());
		assertEquals(0, options.getChildCount());
	}
}
