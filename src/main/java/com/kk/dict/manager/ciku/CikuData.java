/*
 * Plain holder for one word row of package 3, filled column by column by
 * CikuPackageState.readWord.
 */
package com.kk.dict.manager.ciku;

/**
 * 词库包（数据包 3）的条目
 */
public class CikuData {
	public static class WordItem {
		public int id;
		public String word;
		/** 注解 html 在 ResourcePaths.getMediaPrefix 下的文件名，没有时为 "" */
		public String zhujie;
		/** 同义词、反义词、拼音，均以 '#' 分隔 */
		public String tongyici;
		public String fanyici;
		public String pinyin;
		/** 1 词语，2 成语 */
		public int cizuType;
	}
}
