/*
 * Sends one analytics event, stat_summary, with four key/value pairs: the history word count, the
 * new-word count, the book count and the font size setting. Each value is read when the method is
 * called and turned into a string.
 */
package com.kk.dict.utils;

import android.content.Context;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.cidian.provider.BookDao;
import com.kk.dict.cidian.provider.NewWordStore;
import com.kk.dict.cidian.provider.WordDao;

/**
 * 每日上报一次使用情况汇总：历史、生词本、收藏的数量和主要设置。
 */
public class StatReporter {

	public static void report(Context context) {
		EventLogger.logEvent(context, "stat_summary",
				"stat_history_count", String.valueOf(WordDao.getWordCount(context)),
				"stat_new_word_count", String.valueOf(NewWordStore.getCount(context)),
				"stat_book_count", String.valueOf(BookDao.getBookCount(context)),
				"stat_font_size", String.valueOf(AppSettings.getFontSize(context)));
	}
}
