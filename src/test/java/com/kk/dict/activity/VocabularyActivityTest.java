/*
 * Checks under Robolectric how the vocabulary hub screen handles taps. Each entry either opens the
 * right screen or shows a toast, and one entry appears only for some channels. setUp empties the
 * history, the notebook and the collected books. start() builds the activity, and open() taps a
 * view and reads the next started intent from the activity's shadow. Data goes in through the
 * DAOs, and the controller is paused and resumed before entries are tapped again. Each test puts
 * back the setting or channel it changed.
 */
package com.kk.dict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.cidian.provider.BookDao;
import com.kk.dict.cidian.provider.NewWordStore;
import com.kk.dict.cidian.provider.WordDao;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.view.TequanDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VocabularyActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ActivityController<VocabularyActivity> controller;
	private VocabularyActivity activity;

	@Before
	public void setUp() {
		// Empty tables make the toasts for an empty history and notebook predictable, whatever
		// earlier tests stored.
		WordDao.clearWords(app);
		NewWordStore.deleteAll(app);
		BookDao.clearBooks(app);
	}

	private void start() {
		// setup() drives the activity through create, start and resume, so its views exist and
		// take clicks when the tests touch them.
		controller = Robolectric.buildActivity(VocabularyActivity.class).setup();
		activity = controller.get();
	}

	/** Taps the entry and returns the name of the screen it opened, or null. */
	private String open(int id) {
		activity.findViewById(id).performClick();
		// getNextStartedActivity takes the intent off the shadow's queue, so each call sees only
		// what the latest click started; a click that only showed a toast leaves it null.
		Intent next = shadowOf(activity).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	private static void setChannel(String channel) {
		Application app = RuntimeEnvironment.getApplication();
		// Writes the channel into the installed package's meta-data under the key the app reads;
		// tests call start() again afterwards so a newly created activity sees the value.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("UMENG_CHANNEL", channel);
	}

	@Test
	public void hubOpensEachListAndTellsWhenNotebookOrHistoryIsEmpty() {
		start();
		// an empty history and notebook only tell so
		assertNull(open(R.id.button_new_word));
		// With both lists empty and history saving on, the history entry starts nothing and the
		// latest toast is the empty-history text.
		assertEquals(app.getString(R.string.into_new_word_null_toast_text), ShadowToast.getTextOfLatestToast());
		// With history saving off, the same tap on an empty history shows a different toast,
		// asking to record history.
		AppSettings.setSaveHistory(app, false);
		assertNull(open(R.id.button_new_word));
		assertEquals(app.getString(R.string.into_new_word_record_history), ShadowToast.getTextOfLatestToast());
		assertNull(open(R.id.my_new_word_view_id));
		assertEquals(app.getString(R.string.into_my_new_word_null_toast_text), ShadowToast.getTextOfLatestToast());

		assertEquals(RecommendActivity.class.getName(), open(R.id.recommend_view_id));
		assertEquals(ExamGradedActivity.class.getName(), open(R.id.exam_graded_view_id));
		// Every catalog entry opens the same CatalogActivity and only the "table" extra differs;
		// the two arrays are matched by index, so they must stay the same length and order.
		int[] catalogs = { R.id.composition_view_id, R.id.classical_chinese_view_id, R.id.dictation_view_id,
				R.id.general_view_id, R.id.chengyu_bianxi_view_id };
		String[] tables = { "composition", "classical", "dictation", "general", "chengyu_bianxi" };
		for (int i = 0; i < catalogs.length; i++) {
			activity.findViewById(catalogs[i]).performClick();
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(CatalogActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(tables[i], next.getStringExtra("table"));
		}

		// with words the lists open; collected books come before the notebook
		WordDao.insert(app, new WordDao.WordInfo("好", "hǎo", 1, 4));
		// One history word and one notebook word are enough for both entries to open their lists
		// instead of toasting.
		NewWordStore.insert(app, new FavoriteInfo.WordInfo("学习", 1, 1000L));
		// The pause and resume let the hub pick up the new rows before the entries are tapped
		// again.
		controller.pause().resume();
		assertEquals(NewWordActivity.class.getName(), open(R.id.button_new_word));
		assertEquals(MyNewWordActivity.class.getName(), open(R.id.my_new_word_view_id));
		// Once a book is collected, the notebook entry opens FavoriteActivity instead of
		// MyNewWordActivity.
		BookDao.addBook(app, new FavoriteInfo.BookInfo(1, 2, 2000L));
		controller.pause().resume();
		assertEquals(FavoriteActivity.class.getName(), open(R.id.my_new_word_view_id));
		// Puts history saving back on, the state the first part of this test relied on.
		AppSettings.setSaveHistory(app, true);
	}

	@Test
	public void privilegeEntryOnlyForListedChannels() {
		start();
		// Under the default channel the entry is hidden, and a click on it shows no dialog.
		assertEquals(View.GONE, activity.findViewById(R.id.tequan_view_id).getVisibility());
		activity.findViewById(R.id.tequan_view_id).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		setChannel("baiduHD");
		start();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tequan_view_id).getVisibility());
		// The detail line is the formatted string with the channel's display name filled in.
		assertEquals(app.getString(R.string.lookup_with_tequan_detail, app.getString(R.string.channel_name_baidu)),
				((TextView) activity.findViewById(R.id.tequan_detail_id)).getText().toString());
		activity.findViewById(R.id.tequan_view_id).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof TequanDialog);
		assertTrue(dialog.isShowing());
		// The positive button dismisses the TequanDialog.
		dialog.findViewById(R.id.confirm_dialog_positive).performClick();
		assertTrue(!dialog.isShowing());
		// Sets the channel back to "official" so the changed meta-data does not carry into other
		// tests.
		setChannel("official");
	}
}
