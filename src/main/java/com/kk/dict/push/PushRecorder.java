/*
 * Keeps a small on-disk history of push message ids so repeated deliveries can be recognised, and
 * logs hour-stamped analytics events for push activity. The history lives as newline-separated ids
 * in kkpush_share under the app's files directory. recordPushIfNew is the only way into that
 * history, and each call reads and rewrites the whole file.
 */
package com.kk.dict.push;

import android.content.Context;
import android.text.TextUtils;

import com.kk.dict.analytics.EventLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

public class PushRecorder {
	public static final String LOG_TAG = "PushTag";
	
	/**
	 * Number of old lines kept before the new id is appended, so the file holds at most four ids.
	 */
	private static final int MAX_RECORD_LINES = 3;

	/**
	 * The timestamp is cut to the hour, and Calendar.MONTH is zero-based, hence the +1. At 21:41
	 * on day 5 of month 3, the event value ends "-3-5 21:00:00".
	 */
	public static void recordPushTime(Context context, String key) {
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		EventLogger.logEvent(context, key, "push_time_key", String.format("%d-%d-%d %d:00:00", year, month, day, hour));
	}

	/**
	 * Returns true only when messageId is already recorded. A missing or empty file gets the id
	 * written fresh and returns false. An empty id is neither recorded nor reported as seen.
	 */
	public static boolean recordPushIfNew(Context context, String messageId) {
		if (!TextUtils.isEmpty(messageId)) {
			String path = context.getFilesDir().getPath();
			ensureDirectory(path);
			File f = new File(path + "/kkpush_share");
			if (f.exists() && 0 < f.length()) {
				return appendRecordIfNew(f, messageId);
			} else {
				overwriteRecord(f, messageId);
			}
		}
		return false;
	}
	
	private static void ensureDirectory(String path) {
		File f = new File(path);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	private static void overwriteRecord(File f, String messageId) {
		StringBuffer buf = new StringBuffer();
		buf.append(messageId).append("\n");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(f);
			out.write(buf.toString().getBytes());
			out.flush();
		} catch (Exception e) {
			StackTraceElement e0 = new Throwable().getStackTrace()[0];
	    	EventLogger.logError(e0.getFileName() + ":" + e0.getLineNumber(), e.toString());
		} finally {
			if (null != out) {
				try {
					out.close();
				} catch (IOException e) {
					StackTraceElement e0 = new Throwable().getStackTrace()[0];
			    	EventLogger.logError(e0.getFileName() + ":" + e0.getLineNumber(), e.toString());
				}
			}
		}
	}

	private static boolean appendRecordIfNew(File f, String messageId) {
		FileOutputStream out = null;
		FileInputStream in = null;
		try {
			byte[] inBuffer = new byte[(int) f.length()];
			in = new FileInputStream(f);
			// The whole file is read into one buffer sized to its length; the split below drops
			// the trailing empty string after the final newline.
			if (-1 != in.read(inBuffer, 0, inBuffer.length)) {
				String s = new String(inBuffer, "UTF-8");
				if (!TextUtils.isEmpty(s)) {
					String[] id = s.split("\n");
					// The comparison ignores case, so "ABC" and "abc" count as the same message.
					if (containsIgnoreCase(id, messageId)) {
						return true;
					} else {
						StringBuffer buf = new StringBuffer();
						// Worked example: with a,b,c,d on disk and new id e, length 4 keeps
						// indexes 1 to 3 and writes b,c,d,e. With fewer than three lines the old
						// text is kept as it is.
						if (id.length >= MAX_RECORD_LINES) {
							for (int i = id.length - MAX_RECORD_LINES; i < id.length; i++) {
								buf.append(id[i]).append("\n");
							}
						} else {
							buf.append(s);
						}
						buf.append(messageId).append("\n");
						out = new FileOutputStream(f);
						out.write(buf.toString().getBytes());
						out.flush();
					}
				}
			}
		} catch (Exception e) {
			// Any read or write failure is logged and the id is reported as new, so the message is
			// not suppressed.
			StackTraceElement e0 = new Throwable().getStackTrace()[0];
	    	EventLogger.logError(e0.getFileName() + ":" + e0.getLineNumber(), e.toString());
		} finally {
			try {
				if (null != out) {
					out.close();
				}
				if (null != in) {
					in.close();
				}
			} catch (IOException e) {
				StackTraceElement e0 = new Throwable().getStackTrace()[0];
		    	EventLogger.logError(e0.getFileName() + ":" + e0.getLineNumber(), e.toString());
			}
		}
		return false;
	}
	
	private static boolean containsIgnoreCase(String[] array, String string) {
		for (String s : array) {
			if (s.equalsIgnoreCase(string)) {
				return true;
			}
		}
		return false;
	}
}
