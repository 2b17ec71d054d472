/*
 * Plain holder for one character's row, as ExtraRepository reads it from zidian.db.
 */
package com.kk.dict.manager.extra;

/**
 * 字的附加信息（zidian.db）
 */
public class ExtraData {
	public static class ExtraItem {
		public String word;
		/** 笔顺，1 横 2 竖 3 撇 4 点 5 折 */
		public String bishun;
		/** 简短释义 */
		public String detail;
	}
}
