/*
 * Plays a queue of syllables one after another using a single static MediaPlayer. playList
 * replaces the queue and calls playNext. playNext releases the previous player, takes syllables
 * off the front until one yields a playable file and starts it, and is called again from the
 * completion listener. All access to the player and the queue goes through the class lock.
 */
package com.kk.dict.utils;

import android.media.MediaPlayer;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.manager.voice.DataManagerType2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 读音播放：每个音节的 WAV 取自语音包（数据包 2），写成缓存文件后依次播放。
 */
public class SpeechUtils {
	private static MediaPlayer player;
	private static List<String> pending = new ArrayList<String>();

	/**
	 * @param syllables 带调音节（KeyEncoder.encodeKey），如 "hǎo3"；上一次还没播完的部分不再播放
	 */
	public static synchronized void playList(List<String> syllables) {
		stop();
		// Copies the argument, so later changes by the caller do not affect playback.
		pending = new ArrayList<String>(syllables);
		playNext();
	}

	private static synchronized void playNext() {
		stop();
		while (!pending.isEmpty()) {
			File file = getVoiceFile(pending.remove(0));
			if (file == null) {
				// Syllables missing from the voice pack are skipped.
				continue;
			}
			try {
				player = new MediaPlayer();
				player.setDataSource(file.getPath());
				player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						playNext();
					}
				});
				player.prepare();
				player.start();
				return;
			} catch (Exception e) {
				StackTraceElement stk = new Throwable().getStackTrace()[0];
				EventLogger.logError(stk.getFileName() + ":" + stk.getLineNumber(), e.toString());
				// A file that fails to prepare or start is released, and the loop moves on to the
				// next syllable.
				stop();
			}
		}
	}

	private static void stop() {
		if (player != null) {
			player.release();
			player = null;
		}
	}

	/**
	 * 音节的缓存文件 <cacheDir>/voice/<音节>.wav，没有时从语音包写出；语音包里没有这个音节时为 null
	 */
	static File getVoiceFile(String syllable) {
		File file = new File(new File(AppGlobals.appContext.getCacheDir(), "voice"), syllable + ".wav");
		// An existing cache file is reused as it is.
		if (!file.exists()) {
			byte[] data = DataManagerType2.getInstance().getItem(syllable);
			if (data == null) {
				return null;
			}
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				out.write(data);
			} catch (Exception e) {
				StackTraceElement stk = new Throwable().getStackTrace()[0];
				EventLogger.logError(stk.getFileName() + ":" + stk.getLineNumber(), e.toString());
				// Deletes a partly written file so a later call does not reuse it.
				file.delete();
				return null;
			}
		}
		return file;
	}
}
