/*
 * Plain data holder with public fields and no behaviour; other code fills and reads it directly.
 */
package com.kk.dict.data.db.entity;

/**
 * One character of zidian.db; pinyin holds several readings separated by '#'.
 */
public class DictWordEntry {
	public String word;
	public String pinyin;
	public int strokeCount;
	public int grade;
	public String detail;
	public String note;
}
