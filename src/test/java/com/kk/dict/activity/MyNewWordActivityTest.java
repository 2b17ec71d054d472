/*
 * Checks MyNewWordActivity against words put into NewWordStore: their order, the count header,
 * opening a character or word page, and deleting through a long press and confirm dialog until the
 * empty notebook closes itself. Row 0 of the adapter is the count header and the last row is the
 * footer, so words sit at rows 1 to n. The list fills asynchronously, so counts are awaited with
 * waitFor, and word() is shared from NewWordActivityTest.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static com.kk.dict.activity.NewWordActivityTest.word;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.NewWordStore;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.utils.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MyNewWordActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * Builds the row afresh from the adapter with a null convertView, long-presses it, and
	 * confirms the dialog that opens. The second call on row 1 deletes whichever word has moved up
	 * into it.
	 */
	private void delete(ListView list, int row) {
		list.getAdapter().getView(row, null, list).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
	}

	@Test
	public void notebookListsWordsOpensOneDeletesOneAndEmptiesToClose() {
		// Times 1000 and 2000: 天 is newer, so it is listed first at row 1, ahead of 学习.
		NewWordStore.insert(app, new FavoriteInfo.WordInfo("学习", "xué xí", 0, 1, 1000L));
		NewWordStore.insert(app, new FavoriteInfo.WordInfo("天", "tiān", 1, 4, 2000L));
		MyNewWordActivity activity = Robolectric.buildActivity(MyNewWordActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.my_new_word_listview_id);
		// the count header, two words, the footer
		waitFor(() -> list.getAdapter().getCount() == 4);
		TextView count = activity.findViewById(R.id.new_word_count_text);
		assertEquals(app.getString(R.string.my_new_word_count_text, 2), count.getText().toString());
		assertEquals("天|学习", word(list, 1) + "|" + word(list, 2));
		// Pinyin is shown through the vocabulary_item_pinyin format string, not as the raw text.
		assertEquals(app.getString(R.string.vocabulary_item_pinyin, "tiān"), ((TextView) list.getAdapter()
				.getView(1, null, list).findViewById(R.id.vocabulary_item_pinyin_text_id)).getText().toString());
		// no account: no sync
		assertEquals(View.GONE, activity.findViewById(R.id.my_new_word_synchronization).getVisibility());

		// a character opens its page, a word its word page
		list.getAdapter().getView(1, null, list).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		// The list extra carries every notebook word in display order, so the detail page can page
		// through them.
		assertEquals(AppHelper.getWordId("天"), next.getIntExtra("id", 0));
		assertEquals(Arrays.asList("天", "学习"), next.getStringArrayListExtra("list"));
		list.getAdapter().getView(2, null, list).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		// A multi-character word opens CizuOnlineDetailActivity, with the word passed in the text
		// extra.
		assertEquals(CizuOnlineDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("学习", next.getStringExtra("text"));

		// deleting one, then the last, empties the notebook and closes it
		delete(list, 1);
		// Four rows become three, and the header count must follow from 2 to 1.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertEquals(app.getString(R.string.my_new_word_count_text, 1), count.getText().toString());
		delete(list, 1);
		// Deleting the last word closes the notebook with the delete-all toast and leaves the
		// store empty.
		waitFor(activity::isFinishing);
		assertEquals(app.getString(R.string.my_new_word_deleteall_toast_text), ShadowToast.getTextOfLatestToast());
		assertEquals(0, NewWordStore.getCount(app));
	}
}
