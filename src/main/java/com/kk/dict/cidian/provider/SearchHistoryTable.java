/*
 * Keeps the searched words in the resolver table at DictProvider.searchHistoryUri: insert stamps a
 * word with the current time after removing any earlier copy, load reads them back newest first,
 * and delete and clearAll remove one word or all of them. Failures are logged and swallowed, so
 * callers only ever see false, an empty or shortened list, or nothing.
 */
package com.kk.dict.cidian.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.kk.dict.analytics.EventLogger;

import java.util.LinkedList;
import java.util.List;

/**
 * 搜索历史表 search_history，经由 DictProvider.searchHistoryUri 读写。
 */
public class SearchHistoryTable {

    private static final String WHERE_STRING = "search_string= ?";

    /**
     * 按搜索时间倒序返回全部搜索词，出错时返回已读到的部分
     */
    public static List<String> load(Context context) {
        List<String> words = new LinkedList<>();
        Cursor cursor = null;
        try {
            // Rows with the same search_time come out with the larger _id first; the projection
            // has one column, so index 0 below is search_string.
            cursor = context.getContentResolver().query(DictProvider.searchHistoryUri,
                    new String[]{"search_string"}, null, null, "search_time DESC, _id DESC");
            while (cursor != null && cursor.moveToNext()) {
                words.add(cursor.getString(0));
            }
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return words;
    }

    /**
     * 同一搜索词只保留最新的一条
     */
    public static boolean insert(Context context, String word) {
        // The delete has to run before the insert, otherwise it would also remove the new row; if
        // it fails it is only logged and the insert still runs.
        delete(context, word);
        try {
            ContentValues values = new ContentValues();
            values.put("search_string", word);
            values.put("search_time", System.currentTimeMillis());
            // Success means the resolver returned a non-null Uri for the new row.
            return context.getContentResolver().insert(DictProvider.searchHistoryUri, values) != null;
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        }
        return false;
    }

    public static void delete(Context context, String word) {
        try {
            context.getContentResolver().delete(DictProvider.searchHistoryUri, WHERE_STRING,
                    new String[]{word});
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        }
    }

    public static void clearAll(Context context) {
        try {
            // A null selection and null arguments match every row.
            context.getContentResolver().delete(DictProvider.searchHistoryUri, null, null);
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        }
    }
}
