/*
 * Holds the one annotation file name that AudioPolicy fills for a word.
 */
package com.kk.dict.manager.audio;

/**
 * 完整词库包（数据包 8）的条目
 */
public class AudioData {
	public static class AudioItem {
		/** 注解 html 在 ResourcePaths.getMediaPrefix 下的文件名，没有时为 "" */
		public String zhujie = "";
	}
}
