/*
 * Tests NewWordActivity, the look-up history backed by WordDao: newest-first order, opening a
 * character page, deleting with a confirm dialog, delete mode with its delete-all button, and
 * closing once cleared. setUp empties the table so each test counts from zero. As in the notebook,
 * row 0 of the adapter is the count header and the last row is the footer. word() reads the word
 * text of a freshly built row and is shared with MyNewWordActivityTest.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.WordDao;
import com.kk.dict.utils.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewWordActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The word shown in row i of a notebook or history list. */
	static String word(ListView list, int i) {
		// Builds the row view with a null convertView rather than reading a visible child, so it
		// works without any layout pass.
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.vocabulary_item_word_text_id)).getText().toString();
	}

	@Before
	public void setUp() {
		WordDao.clearWords(app);
	}

	@Test
	public void historyListsWordsOpensOneDeletesOneAndClearsAll() throws Exception {
		// newest first: the history keeps the time of each look-up
		for (WordDao.WordInfo info : new WordDao.WordInfo[] { new WordDao.WordInfo("好", "hǎo", 1, 4),
				new WordDao.WordInfo("学习", 1), new WordDao.WordInfo("天", "tiān", 1, 4) }) {
			// The 5 ms sleep gives each insert a later time. Inserting 好, 学习, 天 therefore lists as
			// 天|学习|好.
			WordDao.insert(app, info);
			Thread.sleep(5);
		}
		NewWordActivity activity = Robolectric.buildActivity(NewWordActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.vocabulary_history_listview_id);
		// the count header, three words, the footer
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals(app.getString(R.string.new_word_count_text, 3),
				((TextView) activity.findViewById(R.id.new_word_count_text)).getText().toString());
		assertEquals("天|学习|好", word(list, 1) + "|" + word(list, 2) + "|" + word(list, 3));

		// a character opens its page, with the history as the list to page through
		list.getAdapter().getView(1, null, list).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(AppHelper.getWordId("天"), next.getIntExtra("id", 0));
		assertEquals(Arrays.asList("天", "学习", "好"), next.getStringArrayListExtra("list"));
		// Row 1 is the first word, so the index passed along is 0 in the list extra.
		assertEquals(0, next.getIntExtra("index", -1));

		// a long press deletes one after confirmation
		list.getAdapter().getView(2, null, list).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals("天|好", word(list, 1) + "|" + word(list, 2));
		assertEquals(2, WordDao.getWordCount(app));

		// delete mode shows the delete-all button, which clears the history and closes
		View deleteAll = activity.findViewById(R.id.vocabulary_delete_all_btn_id);
		assertEquals(View.GONE, deleteAll.getVisibility());
		((CheckBox) activity.findViewById(R.id.checkbox_show_delete)).setChecked(true);
		// Ticking the checkbox shows the button synchronously, without any wait.
		assertEquals(View.VISIBLE, deleteAll.getVisibility());
		deleteAll.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
		// Confirming delete-all closes the activity with its toast and empties WordDao.
		waitFor(activity::isFinishing);
		assertEquals(app.getString(R.string.new_word_deleteall_toast_text), ShadowToast.getTextOfLatestToast());
		assertEquals(0, WordDao.getWordCount(app));
	}

	@Test
	public void deleteModeDeletesARowAtOnce() {
		// The two inserts have no sleep between them. Only the count is checked here, so their
		// order does not matter.
		WordDao.insert(app, new WordDao.WordInfo("好", "hǎo", 1, 4));
		WordDao.insert(app, new WordDao.WordInfo("学习", 1));
		NewWordActivity activity = Robolectric.buildActivity(NewWordActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.vocabulary_history_listview_id);
		waitFor(() -> list.getAdapter().getCount() == 4);
		((CheckBox) activity.findViewById(R.id.checkbox_show_delete)).setChecked(true);
		View row = list.getAdapter().getView(1, null, list);
		// in delete mode a row does not open
		row.performClick();
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
		// The row's own delete button removes the word with no dialog, and the header count drops
		// to 1.
		row.findViewById(R.id.vocabulary_item_detele_btn_id).performClick();
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(app.getString(R.string.new_word_count_text, 1),
				((TextView) activity.findViewById(R.id.new_word_count_text)).getText().toString());
	}
}
