/*
 * Keeps a list of saved words in the new_word table behind DictProvider.newWordUri, with each row
 * holding the word, its pinyin, a zipin value, an insert timestamp and a type. WordInfo is the
 * in-memory row: getAllWords fills it, including the row _id in wordId, and deleteInfo uses that
 * id to remove the row. insert counts the existing rows and passes the count to trimWords, which
 * deletes the oldest row once MAX_WORD_ROWS is reached, and then adds the new word. Failures are
 * logged through EventLogger and turned into empty, zero, null or false results.
 */
package com.kk.dict.cidian.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.kk.dict.analytics.EventLogger;

import java.util.LinkedList;
import java.util.List;

public class WordDao {
    /**
     * Upper bound on stored words; insert enforces it through trimWords.
     */
    private static final int MAX_WORD_ROWS = 1000; //最大的词条数
    public static final String TABLE_NAME = "new_word";
    public static final int CODE_WORD_LIST = 1;
    public static final int CODE_WORD_ITEM = 2;
    public static final int CODE_WORD_ZIPIN = 3;
    public static final int CODE_WORD_EXTRA = 4;
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \"" + TABLE_NAME + "\"( "
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "word" + " TEXT, "
            + "pinyin" + " TEXT, "
            + "zipin" + " INTEGER, "
            + "time" + " INTEGER, "
            + "type" + " INTEGER)";
    /**
     * Adds the type column to a table created without it, so rows that already existed take the
     * value CODE_WORD_EXTRA, which is 4.
     */
    public static final String ADD_TYPE_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME
            + " ADD COLUMN type INTEGER DEFAULT " + CODE_WORD_EXTRA;
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_WORD = "word";
    private static final String COLUMN_PINYIN = "pinyin";
    private static final String COLUMN_ZIPIN = "zipin";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_TYPE = "type";

    /**
     * wordId and time are filled only when a row is read back; insert ignores both and writes the
     * current clock time.
     */
    public static class WordInfo {
        public int wordId;
        public String word;
        public String pinyin;
        public int zipin;
        public long time;
        public int type;

        public WordInfo() {
        }

        public WordInfo(String word, String pinyin, int zipin, int type) {
            this.word = word;
            this.pinyin = pinyin;
            this.zipin = zipin;
            this.type = type;
        }

        /**
         * Builds an entry that carries only the word and its type, with pinyin set empty and zipin
         * set to 0.
         */
        public WordInfo(String word, int type) {
            this.word = word;
            this.pinyin = "";
            this.zipin = 0;
            this.type = type;
        }
    }

    /**
     * 获得所有的单词列表
     * @param context
     * @return
     */
    public static List<WordInfo> getAllWords(Context context) {
        Cursor cursor = null;
        List<WordInfo> allWords = new LinkedList<WordInfo>();
        try {
            String[] projections = {COLUMN_ID, COLUMN_WORD, COLUMN_PINYIN, COLUMN_ZIPIN,
                    COLUMN_TIME, COLUMN_TYPE};
            ContentResolver cr = context.getContentResolver();
            // Sorting on time DESC returns the newest words first.
            cursor = cr.query(DictProvider.newWordUri, projections,
                    null, null, COLUMN_TIME + " DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int indexId = cursor.getColumnIndex(COLUMN_ID);
                int indexWord = cursor.getColumnIndex(COLUMN_WORD);
                int indexPinyin = cursor.getColumnIndex(COLUMN_PINYIN);
                int indexZipin = cursor.getColumnIndex(COLUMN_ZIPIN);
                int indexTime = cursor.getColumnIndex(COLUMN_TIME);
                int indexType = cursor.getColumnIndex(COLUMN_TYPE);
                do {
                    WordInfo word = new WordInfo();
                    word.wordId = cursor.getInt(indexId);
                    word.word = cursor.getString(indexWord);
                    word.pinyin = cursor.getString(indexPinyin);
                    word.zipin = cursor.getInt(indexZipin);
                    word.time = cursor.getLong(indexTime);
                    word.type = cursor.getInt(indexType);
                    allWords.add(word);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The list is empty when the table has no rows or the query fails; if an exception is
        // thrown mid-loop, the rows read so far are returned.
        return allWords;
    }

    /**
     * 获得所有单词数量
     * @param context
     * @return
     */
    public static int getWordCount(Context context) {
        Cursor cursor = null;
        int num = 0;
        try {
            ContentResolver cr = context.getContentResolver();
            // Only the row count is needed, so no projection is given; a null cursor or an
            // exception leaves the count at 0.
            cursor = cr.query(DictProvider.newWordUri,
                    null, null, null, null);
            if (cursor != null) {
                num = cursor.getCount();
            }
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return num;
    }

    /**
     * 插入一个新的单词
     * @param context
     * @param word
     * @return
     */
    public static boolean insert(Context context, WordInfo word) {
        boolean result = false;
        Cursor cursor = null;
        try {
            ContentResolver cr = context.getContentResolver();
            // This cursor is used only for its row count, which is passed to trimWords. It stays
            // open until the finally block, after the insert has run.
            cursor = cr.query(DictProvider.newWordUri, null, null, null, null);
            if (cursor != null) {
                // If the cursor is null, no trimming is done and the insert still goes ahead.
                trimWords(context, cursor.getCount());
            }

            ContentValues values = new ContentValues();
            values.put(COLUMN_WORD, word.word);
            values.put(COLUMN_PINYIN, word.pinyin);
            values.put(COLUMN_ZIPIN, word.zipin);
            // The timestamp written here decides which row trimWords treats as the oldest.
            values.put(COLUMN_TIME, System.currentTimeMillis());
            values.put(COLUMN_TYPE, word.type);
            Uri uri = cr.insert(DictProvider.newWordUri, values);
            if (uri != null) {
                result = true;
            }
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * 删除一个新的单词
     * @param context
     * @param word
     * @return
     */
    public static WordInfo deleteInfo(Context context, WordInfo word) {
        WordInfo result = word;
        try {
            ContentResolver cr = context.getContentResolver();
            // Matches on wordId, so the object must come from getAllWords; on a newly built
            // WordInfo, wordId is 0.
            String where = COLUMN_ID + "=" + word.wordId;
            int num = cr.delete(DictProvider.newWordUri, where, null);
            if (num <= 0) {
                result = null;
            }
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
            result = null;
        }
        return result;
    }

    /**
     * 清除所有新的单词
     * @param context
     * @return
     */
    public static boolean clearWords(Context context) {
        // Returns true whenever the delete call does not throw, however many rows it removed.
        boolean result = true;
        try {
            ContentResolver cr = context.getContentResolver();
            cr.delete(DictProvider.newWordUri, null, null);
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
            result = false;
        }
        return result;
    }

    /**
     * 单词总数不能超过MAX_WORD_ROWS
     * @param context
     * @param size
     */
    private static void trimWords(Context context, int size) {
        // size is the row count supplied by insert. For example, with size 1000 the oldest row is
        // deleted so the insert that follows keeps the total at 1000, while below 1000 nothing is
        // queried.
        Cursor cursor = null;
        try {
            if (size >= MAX_WORD_ROWS) { //删除一个
                ContentResolver cr = context.getContentResolver();
                String[] projections = {COLUMN_ID};
                // Sorting on time ASC puts the oldest word first, and only that one row is deleted
                // per call.
                cursor = cr.query(DictProvider.newWordUri, projections,
                        null, null, COLUMN_TIME + " ASC");
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int columnIndex = cursor.getColumnIndex(COLUMN_ID);
                    int id = cursor.getInt(columnIndex);
                    String where = COLUMN_ID + "=" + id;
                    cr.delete(DictProvider.newWordUri, where, null);
                }
            }
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

}
