/*
 * Carries one character's stroke-order animation as the raw bytes stored in package 5.
 */
package com.kk.dict.manager.bishun;

/**
 * 笔顺动画包（数据包 5）的条目
 */
public class BishunData {
	public static class BishunMovie {
		public byte[] data;
	}
}
