/*
 * Plain data holders for character-list rows, with public mutable fields and no logic.
 */
package com.kk.dict.view;

/**
 * Rows of the character lists (grade words, radical and pinyin results).
 */
public class ResultViewItems {

	/**
	 * One character or word cell.
	 */
	public static class ListItem {
		public String word;
		public String pinyin;
		public String detail;
		public int grade;
	}

	/**
	 * One list row: type 1 is a header with a String in data, type 2 a row of up to four
	 * ListItem in a List.
	 */
	public static class ListItem2 {
		public int type;
		/**
		 * Callers need to check type before casting.
		 */
		public Object data;
		public int strokeType;
	}
}
