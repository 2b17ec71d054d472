/*
 * Plain field holder with no logic. pinyin and fanti pack several values into one '#'-joined
 * string, so code that reads them must split them on '#'.
 */
package com.kk.dict.manager.hanzi.word;

/**
 * One character of zidian.db, as WordWorker reads it.
 */
public class WordDetail {
	/** the character's code */
	public int id;
	public String word;
	/** readings with tone marks, joined by '#' (at most 8) */
	public String pinyin;
	/** 1 common, 2 less common, 0 other */
	public int zipin;
	public String bushou;
	/** structure 1-9 */
	public int jiegou;
	public int bihua;
	public int buwai;
	public String wubi;
	/** traditional forms joined by '#' */
	public String fanti;
	/** html file names under ResourcePaths.getMediaPrefix, "" when there is none */
	public String zhujie;
	public String wys;
}
