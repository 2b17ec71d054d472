/*
 * Robolectric tests that drive the pinyin table and the pinyin result screen against the zidian
 * database copied in before each test. Screens are opened through SearchActivityTest.open, which
 * also drains the main looper. Each test then polls with waitFor until the character list has
 * rows, because the list fills after the screen is up. rows flattens the list into "[reading]"
 * headers and characters, so a whole result is checked with one list comparison.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static com.kk.dict.activity.SearchActivityTest.open;
import static com.kk.dict.activity.SearchActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import com.kk.dict.cidian.R;
import com.kk.dict.view.HanziListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PinyinActivityTest {

	@Before
	public void setUp() throws Exception {
		// Gives each test a fresh storage root and database copy; without it the result lists have
		// nothing to query.
		SearchActivityTest.installZidian();
	}

	@Test
	public void thePinyinTableLeadsToASyllablesCharacters() {
		PinyinActivity activity = open(PinyinActivity.class, new Intent(RuntimeEnvironment.getApplication(), PinyinActivity.class));
		// Cells are found by their syllable tag. The click is expected only to start the result
		// screen with that syllable in the "search" extra.
		activity.scrollView.findViewWithTag("hao").performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("hao", next.getStringExtra("search"));

		// Opens the result screen with the exact intent the table produced, so the hand-off
		// between the two screens is covered.
		PinyinSearchResultActivity result = open(PinyinSearchResultActivity.class, next);
		HanziListView list = (HanziListView) ((ViewFlipper) result.findViewById(R.id.flipper_container)).getChildAt(1);
		waitFor(() -> rows(list).size() > 0);
		// Only common characters appear by default, and 好 is listed once under each of its two
		// readings.
		assertEquals(Arrays.asList("[hǎo]", "好", "[hào]", "好"), rows(list));
	}

	@Test
	public void showAllAddsTheLessCommonCharacters() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinyinSearchResultActivity.class).putExtra("search", "hao");
		PinyinSearchResultActivity result = open(PinyinSearchResultActivity.class, intent);
		HanziListView list = (HanziListView) ((ViewFlipper) result.findViewById(R.id.flipper_container)).getChildAt(1);
		waitFor(() -> rows(list).size() > 0);
		View more = list.findViewById(R.id.hanzi_list_more);
		// The more view must be visible while less common characters are held back.
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		waitFor(() -> rows(list).contains("郝"));
		// After the click, 郝 joins the hǎo group and the more view is gone, so it cannot be
		// pressed a second time.
		assertEquals(Arrays.asList("[hǎo]", "好", "郝", "[hào]", "好"), rows(list));
		assertEquals(View.GONE, more.getVisibility());
	}

	@Test
	public void severalSyllablesGiveOneButtonEach() {
		// "nihao" is more than one syllable. The screen is expected to split it and add one button
		// per syllable, in order, each tagged with its syllable.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PinyinSearchResultActivity.class).putExtra("search", "nihao");
		PinyinSearchResultActivity result = open(PinyinSearchResultActivity.class, intent);
		ViewGroup buttons = result.findViewById(R.id.search_buttons);
		assertEquals(2, buttons.getChildCount());
		assertEquals("ni", buttons.getChildAt(0).getTag());
		assertEquals("hao", buttons.getChildAt(1).getTag());
	}
}
