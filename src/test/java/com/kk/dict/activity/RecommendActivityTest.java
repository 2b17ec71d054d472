/*
 * Robolectric test of the recommendation screen over the vocabulary database that
 * CatalogActivityTest installs before each test. The pager adapter appears only after the
 * summaries load, so the test waits for it. The pager is then laid out at a fixed 480 by 800 so
 * its pages exist as children. Each page is an expandable list of presses whose children open a
 * list screen. openChild taps a child and reads back the intent Robolectric recorded, instead of
 * starting that activity.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.cidian.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecommendActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		CatalogActivityTest.installVocabulary();
	}

	/** Taps the child of the page's list and returns what it opened. */
	private Intent openChild(RecommendActivity activity, ExpandableListView list, int group, int child) {
		// The child view is built straight from the adapter because the list has not laid it out
		// as a child. performItemClick needs a flat position, which is derived from the packed
		// group and child pair.
		View view = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
		list.performItemClick(view, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		// getNextStartedActivity also removes the intent it returns, so each call sees only the
		// activity started by this tap.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void recommendationsShowTheirGroupsAndOpenAList() {
		RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
		ViewPager pager = activity.findViewById(R.id.recommend_viewpager_id);
		// The adapter is only set once the summaries have loaded, so reading it earlier would give
		// null.
		waitFor(() -> pager.getAdapter() != null);
		// one button and one page per summary
		LinearLayout buttons = activity.findViewById(R.id.recommend_summary_Buuton_line_id);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("小学语文", ((TextView) buttons.getChildAt(0)).getText().toString());
		assertEquals("成语积累", ((TextView) buttons.getChildAt(1)).getText().toString());
		// ViewPager creates its page views while it is measured, so without this measure and
		// layout getChildAt would return null.
		pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		pager.layout(0, 0, 480, 800);
		ExpandableListView first = (ExpandableListView) pager.getChildAt(0);
		ExpandableListView second = (ExpandableListView) pager.getChildAt(1);

		// the presses of the summary; a tap opens one, and opening another closes it
		ExpandableListAdapter presses = first.getExpandableListAdapter();
		assertEquals(3, presses.getGroupCount());
		assertEquals("一年级上册", ((TextView) presses.getGroupView(0, false, null, first)
				.findViewById(R.id.recommend_Press_name_text)).getText().toString());
		// With nothing expanded, flat position 0 is group 0.
		first.performItemClick(null, 0, 0);
		assertTrue(first.isGroupExpanded(0));
		assertEquals(2, presses.getChildrenCount(0));
		// Group 1's flat position is looked up rather than assumed, because group 0's two children
		// now sit above it: group 0, child, child, then group 1 at flat position 3.
		first.performItemClick(null, first.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(1)), 1);
		assertFalse(first.isGroupExpanded(0));
		assertTrue(first.isGroupExpanded(1));
		// Group 0 is at flat position 0 again, so this tap reopens it and closes group 1, and the
		// child taps below land on group 0's rows.
		first.performItemClick(null, 0, 0);

		// a character list opens the grade list
		Intent next = openChild(activity, first, 0, 1);
		assertEquals(GradeWordActivity.class.getName(), next.getComponent().getClassName());
		// These values come from the installed vocabulary data for the press's second child, and
		// the press name is passed on as the title.
		assertEquals(2, next.getIntExtra("id", 0));
		assertEquals("一年级上册", next.getStringExtra("title"));
		assertEquals("识字2 金木水火土", next.getStringExtra("name"));
		assertEquals(1, next.getIntExtra("type", 0));

		// on the second page, a word list opens the exam list as type 1
		buttons.getChildAt(1).performClick();
		assertEquals(1, pager.getCurrentItem());
		// Expands the first press on the second page so that its first child can be tapped.
		second.performItemClick(null, 0, 0);
		next = openChild(activity, second, 0, 0);
		assertEquals(ExamGradedListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(5, next.getIntExtra("text_id", 0));
		assertEquals("描写品质的成语", next.getStringExtra("name"));
		assertEquals(1, next.getIntExtra("type", 0));
	}
}
