/*
 * Static data for a stroke-count picker: STROKE_LIST holds one labelled item per count, and small
 * holder classes carry a matched word with its position and a start/end span.
 */
package com.kk.dict.utils;

import com.kk.dict.data.db.entity.DictWordEntry;

import java.util.LinkedList;
import java.util.List;

public class StrokeData {
	/**
	 * This equals the number of STROKE_NAMES entries, 32, and therefore the size of STROKE_LIST.
	 */
	public static final int MAX_LENGTH = 32;

	private static final String[] STROKE_NAMES = new String[] {
			"1 画",
			"2 画",
			"3 画",
			"4 画",
			"5 画",
			"6 画",
			"7 画",
			"8 画",
			"9 画",
			"10 画",
			"11 画",
			"12 画",
			"13 画",
			"14 画",
			"15 画",
			"16 画",
			"17 画",
			"18 画",
			"19 画",
			"20 画",
			"21 画",
			"22 画",
			"23 画",
			"24 画",
			"25 画",
			"26 画",
			"27 画",
			"28 画",
			"29 画",
			"30 画",
			"31 画",
			""
	};

	public static final List<StrokeItem> STROKE_LIST;

	static {
		STROKE_LIST = new LinkedList<StrokeItem>();
		for (int i = 0; i < STROKE_NAMES.length; i++) {
			// Indexes start at 1, so "1 画" gets 1 and the 32nd entry gets 32.
			STROKE_LIST.add(new StrokeItem(STROKE_NAMES[i], i + 1));
		}
	}

	public static final String TYPE_TEXT = "text";
	public static final String TYPE_NUMBER = "number";

	public static class StrokeItem {
		public String label;
		public int index;

		public StrokeItem(String label, int index) {
			this.label = label;
			this.index = index;
		}
	}

	public static class SearchMatch {
		public DictWordEntry word;
		public int position;
	}

	public static class Span {
		public int start;
		public int end;
	}

}
