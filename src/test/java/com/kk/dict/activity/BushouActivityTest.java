/*
 * Checks the radical table. A radical opens BushouResultActivity with its text in the bushou
 * extra. A group with more rows than RadicalIndex.GROUP_SIZE shows only the first GROUP_SIZE rows
 * until its expand button is tapped. The helpers rely on the layout: bushou_container holds one
 * group per stroke count in order, and each group holds a header child, then rows of buttons,
 * then, in a long group, an ExpandButtonView last.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static com.kk.dict.activity.SearchActivityTest.open;
import static com.kk.dict.activity.SearchActivityTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.kk.dict.cidian.R;
import com.kk.dict.utils.RadicalIndex;
import com.kk.dict.view.ExpandButtonView;
import com.kk.dict.view.HanziListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BushouActivityTest {

	@Before
	public void setUp() throws Exception {
		SearchActivityTest.installZidian();
	}

	BushouActivity openTable() {
		return open(BushouActivity.class, new Intent(RuntimeEnvironment.getApplication(), BushouActivity.class));
	}

	/** The group of radicals with strokes strokes. */
	static ViewGroup group(BushouActivity activity, int strokes) {
		// Groups run in stroke-count order from one, so strokes 3 reads child 2.
		return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.bushou_container)).getChildAt(strokes - 1);
	}

	static Button radical(ViewGroup group, String text) {
		// Child 0, the header, is skipped; children that are not ViewGroups, such as the expand
		// button, are stepped over by the instanceof test.
		for (int i = 1; i < group.getChildCount(); i++) {
			View row = group.getChildAt(i);
			for (int j = 0; row instanceof ViewGroup && j < ((ViewGroup) row).getChildCount(); j++) {
				Button button = (Button) ((ViewGroup) row).getChildAt(j);
				if (button.getText().toString().equals(text)) {
					return button;
				}
			}
		}
		// Failing with the searched text names the missing radical in the test report.
		throw new AssertionError(text);
	}

	@Test
	public void aRadicalListsItsCharactersUnderStrokeCountHeaders() {
		BushouActivity activity = openTable();
		radical(group(activity, 3), "女").performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals("女", next.getStringExtra("bushou"));

		BushouResultActivity result = open(BushouResultActivity.class, next);
		HanziListView list = result.findViewById(R.id.bushou_result_list_id);
		waitFor(() -> rows(list).size() > 0);
		// 按部首外的笔画数分组
		assertEquals(Arrays.asList("[0画]", "女", "[3画]", "她", "好"), rows(list));
	}

	@Test
	public void aLongGroupOpensWithItsExpandButton() {
		BushouActivity activity = openTable();
		ViewGroup group = group(activity, 2);
		// Subtracts the header at child 0 and the expand button at the end; for example, 14
		// children leave 12 rows.
		int rows = group.getChildCount() - 2;
		assertTrue(rows > RadicalIndex.GROUP_SIZE);
		// Rows are children 1 to rows, so child 1 + GROUP_SIZE is the first row past the limit.
		assertEquals(View.GONE, group.getChildAt(1 + RadicalIndex.GROUP_SIZE).getVisibility());
		ExpandButtonView expand = (ExpandButtonView) group.getChildAt(group.getChildCount() - 1);
		expand.performClick();
		assertEquals(View.VISIBLE, group.getChildAt(1 + RadicalIndex.GROUP_SIZE).getVisibility());
		// A second tap collapses the group again, so the button toggles.
		expand.performClick();
		assertEquals(View.GONE, group.getChildAt(1 + RadicalIndex.GROUP_SIZE).getVisibility());
	}
}
