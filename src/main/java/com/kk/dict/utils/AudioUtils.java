/*
 * Plays one syllable by passing a one-item list to SpeechUtils, which first stops any earlier
 * playback.
 */
package com.kk.dict.utils;

import java.util.Collections;

/**
 * 播放一个读音。
 */
public class AudioUtils {

	/**
	 * @param file 带调音节（KeyEncoder.encodeKey），如 "hǎo3"，即语音包中的语音名
	 */
	public static void play(String file) {
		SpeechUtils.playList(Collections.singletonList(file));
	}
}
