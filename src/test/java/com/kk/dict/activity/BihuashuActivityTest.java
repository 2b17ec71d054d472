/*
 * Checks the stroke screen's two searches over the zidian database that SearchActivityTest
 * installs: choosing a stroke count from the grid, and tapping strokes in order. Results are read
 * from the shared HanziListView as rows, where each bracketed row heads the characters that follow
 * it.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static com.kk.dict.activity.SearchActivityTest.open;
import static com.kk.dict.activity.SearchActivityTest.rows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.view.HanziListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BihuashuActivityTest {
	private BihuashuActivity activity;
	private HanziListView list;

	@Before
	public void setUp() throws Exception {
		SearchActivityTest.installZidian();
		activity = open(BihuashuActivity.class, new Intent(RuntimeEnvironment.getApplication(), BihuashuActivity.class));
		list = activity.findViewById(R.id.bihuashu_result);
	}

	@Test
	public void aStrokeCountListsItsCharacters() {
		GridView grid = activity.findViewById(R.id.bihuashu_grid);
		// Position 5 is the sixth item and reads 6 画, so the grid's counts start at one.
		assertEquals("6 画", grid.getAdapter().getItem(5));
		grid.performItemClick(null, 5, 5);
		// Results load asynchronously, so the test waits for the first row.
		waitFor(() -> rows(list).size() > 0);
		assertEquals(Arrays.asList("[6画]", "地", "她", "好"), rows(list));
	}

	@Test
	public void strokesInOrderListTheCharactersStartingWithThem() {
		ViewGroup strokes = activity.findViewById(R.id.bihuashu_strokes);
		// 女 的笔顺：フノ一
		strokes.findViewWithTag("5").performClick();
		strokes.findViewWithTag("3").performClick();
		strokes.findViewWithTag("1").performClick();
		// The list title shows the tapped strokes in tap order, and the results are grouped by
		// total stroke count.
		assertEquals("\u30d5\u30ce\u4e00", ((TextView) list.findViewById(R.id.hanzi_list_title)).getText().toString());
		waitFor(() -> rows(list).size() > 0);
		assertEquals(Arrays.asList("[3画]", "女", "[6画]", "她", "好"), rows(list));
	}
}
