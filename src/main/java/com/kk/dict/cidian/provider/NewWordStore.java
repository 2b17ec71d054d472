/*
 * Reads and writes the user's new-word book through the content provider at
 * DictProvider.myNewWordUri, mapping each row to FavoriteInfo.WordInfo. Queries return rows newest
 * first, look up one word, or count rows. insert first removes rows holding the same word, then
 * drops the oldest row once the table is full, then adds the new row. Failures are caught, logged
 * through EventLogger with a file:line tag, and turned into fallback results such as an empty
 * list, null, 0 or false.
 */
package com.kk.dict.cidian.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.user.favorite.FavoriteInfo;

import java.util.LinkedList;
import java.util.List;

/**
 * 生词本数据操作封装
 */
public class NewWordStore {

    public static final String TABLE_NAME = "my_new_word";

    // type 列的取值
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;
    public static final int TYPE_THREE = 3;
    /**
     * TYPE_FOUR is the value that ADD_TYPE_COLUMN_SQL gives rows that existed before the type
     * column was added.
     */
    public static final int TYPE_FOUR = 4;

    /**
     * _id is assigned by SQLite on insert; time orders rows newest first in getAll and oldest
     * first in trimOldest.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \"" + TABLE_NAME +
            "\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, pinyin TEXT, zipin INTEGER, time INTEGER, type INTEGER)";
    /**
     * Migration for a table created without the type column; existing rows receive 4, the
     * TYPE_FOUR value.
     */
    public static final String ADD_TYPE_COLUMN_SQL = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN type INTEGER DEFAULT 4";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_WORD = "word";
    private static final String COLUMN_PINYIN = "pinyin";
    private static final String COLUMN_ZIPIN = "zipin";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_TYPE = "type";

    /**
     * Cap checked before each insert: with 5000 rows, trimOldest deletes one row (4999) and the
     * insert brings the table back to 5000.
     */
    private static final int MAX_ROWS = 5000;

    /**
     * Returns rows sorted by time descending; an empty table, a null cursor or an exception all
     * yield an empty list rather than null.
     */
    public static List<FavoriteInfo.WordInfo> getAll(Context context) {
        List<FavoriteInfo.WordInfo> wordInfos = new LinkedList<>();
        Cursor cursor = null;
        try {
            String[] projection = new String[]{COLUMN_ID, COLUMN_WORD, COLUMN_PINYIN, COLUMN_ZIPIN, COLUMN_TIME, COLUMN_TYPE};
            String sortOrder = COLUMN_TIME + " DESC";
            cursor = context.getContentResolver().query(DictProvider.myNewWordUri,
                    projection, null, null, sortOrder);
            // Guards the do-while below, which reads the current row before advancing and so needs
            // at least one row.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Column indexes are resolved once, outside the loop, and reused for every row.
                int idColumn = cursor.getColumnIndex(COLUMN_ID);
                int wordColumn = cursor.getColumnIndex(COLUMN_WORD);
                int pinyinColumn = cursor.getColumnIndex(COLUMN_PINYIN);
                int zipinColumn = cursor.getColumnIndex(COLUMN_ZIPIN);
                int timeColumn = cursor.getColumnIndex(COLUMN_TIME);
                int typeColumn = cursor.getColumnIndex(COLUMN_TYPE);
                do {
                    FavoriteInfo.WordInfo wordInfo = new FavoriteInfo.WordInfo();
                    wordInfo.wordId = cursor.getInt(idColumn);
                    wordInfo.word = cursor.getString(wordColumn);
                    wordInfo.pinyin = cursor.getString(pinyinColumn);
                    wordInfo.zipin = cursor.getInt(zipinColumn);
                    wordInfo.time = cursor.getLong(timeColumn);
                    wordInfo.type = cursor.getInt(typeColumn);
                    wordInfos.add(wordInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // The top frame of a Throwable created here is this method, so the tag is this file
            // name and the line of this statement.
            StackTraceElement element = new Throwable().getStackTrace()[0];
            EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        } finally {
            // Runs on both the success and the exception path, so the cursor is closed either way.
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return wordInfos;
    }

    /**
     * Exact match on the word column; if several rows match, only the first row of an unsorted
     * result is read. Returns null when there is no match or the query fails.
     */
    public static FavoriteInfo.WordInfo findByWord(Context context, String word) {
        Cursor cursor = null;
        FavoriteInfo.WordInfo wordInfo = null;
        try {
            String[] projection = new String[]{COLUMN_ID, COLUMN_WORD, COLUMN_PINYIN, COLUMN_ZIPIN, COLUMN_TIME, COLUMN_TYPE};
            String selection = COLUMN_WORD + "= ?";
            cursor = context.getContentResolver().query(DictProvider.myNewWordUri,
                    projection, selection, new String[]{word}, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                wordInfo = new FavoriteInfo.WordInfo();
                int idColumn = cursor.getColumnIndex(COLUMN_ID);
                int wordColumn = cursor.getColumnIndex(COLUMN_WORD);
                int pinyinColumn = cursor.getColumnIndex(COLUMN_PINYIN);
                int zipinColumn = cursor.getColumnIndex(COLUMN_ZIPIN);
                int timeColumn = cursor.getColumnIndex(COLUMN_TIME);
                int typeColumn = cursor.getColumnIndex(COLUMN_TYPE);
                wordInfo.wordId = cursor.getInt(idColumn);
                wordInfo.word = cursor.getString(wordColumn);
                wordInfo.pinyin = cursor.getString(pinyinColumn);
                wordInfo.zipin = cursor.getInt(zipinColumn);
                wordInfo.time = cursor.getLong(timeColumn);
                wordInfo.type = cursor.getInt(typeColumn);
            }
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return wordInfo;
    }

    /**
     * A null projection is enough because only the row count is used; a null cursor or an
     * exception leaves the count at 0.
     */
    public static int getCount(Context context) {
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DictProvider.myNewWordUri,
                    null, null, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        return count;
    }

    /**
     * 逐条插入，遇到失败即返回 false
     */
    public static boolean insertAll(Context context, List<FavoriteInfo.WordInfo> wordInfos) {
        // Stops at the first failed insert: earlier entries stay stored and later ones are not
        // attempted. An empty list returns true.
        boolean ok = true;
        for (FavoriteInfo.WordInfo wordInfo : wordInfos) {
            if (!insert(context, wordInfo)) {
                ok = false;
                break;
            }
        }
        return ok;
    }

    /**
     * wordInfo.wordId is not written, because the provider assigns _id. Failures inside the two
     * helper calls are logged there and do not stop this insert. The result is true only when the
     * provider returns a non-null Uri.
     */
    public static boolean insert(Context context, FavoriteInfo.WordInfo wordInfo) {
        boolean ok = false;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // Runs before trimOldest, so rows about to be replaced no longer count toward
            // MAX_ROWS. A re-added word thus ends up as a single row with the new time.
            deleteDuplicate(contentResolver, wordInfo.word);
            trimOldest(contentResolver);
            ContentValues values = new ContentValues();
            values.put(COLUMN_WORD, wordInfo.word);
            values.put(COLUMN_PINYIN, wordInfo.pinyin);
            values.put(COLUMN_ZIPIN, wordInfo.zipin);
            values.put(COLUMN_TIME, wordInfo.time);
            values.put(COLUMN_TYPE, wordInfo.type);
            Uri insertUri = contentResolver.insert(DictProvider.myNewWordUri, values);
            if (insertUri != null) {
                ok = true;
            }
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        }
        return ok;
    }

    /**
     * 按 _id 删除，成功时返回该条记录，否则返回 null
     */
    public static FavoriteInfo.WordInfo deleteInfo(Context context, FavoriteInfo.WordInfo wordInfo) {
        try {
            ContentResolver contentResolver = context.getContentResolver();
            // wordId is an int concatenated into the where clause, so no selection arguments are
            // passed.
            String where = COLUMN_ID + "=" + wordInfo.wordId;
            int deletedRows = contentResolver.delete(DictProvider.myNewWordUri, where, null);
            // On success this returns the same object it was given. It returns null when no row
            // had that _id or the delete threw.
            if (deletedRows > 0) {
                return wordInfo;
            }
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        }
        return null;
    }

    /**
     * 按词删除
     */
    public static boolean deleteByWord(Context context, String word) {
        boolean ok = false;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            String selection = COLUMN_WORD + "= ?";
            // The word is bound as a selection argument. The result is true when at least one row
            // was removed.
            int deletedRows = contentResolver.delete(DictProvider.myNewWordUri, selection, new String[]{word});
            if (deletedRows > 0) {
                ok = true;
            }
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        }
        return ok;
    }

    /**
     * 删除本地表格全部内容
     */
    public static boolean deleteAll(Context context) {
        // Returns false only when the delete throws; the failure is logged.
        try {
            // The deleted-row count is ignored, so clearing an already empty table still returns
            // true.
            context.getContentResolver().delete(DictProvider.myNewWordUri, null, null);
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
            return false;
        }
        return true;
    }

    /**
     * 删除重复记录
     */
    private static void deleteDuplicate(ContentResolver resolver, String word) {
        Cursor cursor = null;
        try {
            String selection = COLUMN_WORD + "= ?";
            String[] selectionArgs = new String[]{word};
            cursor = resolver.query(DictProvider.myNewWordUri, null, selection, selectionArgs, null);
            // The delete is issued only when the query found a matching row. It uses the same
            // selection and arguments, so every row with that word is removed.
            if (cursor != null && cursor.getCount() > 0) {
                resolver.delete(DictProvider.myNewWordUri, selection, selectionArgs);
            }
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }

    /**
     * 修剪最早的数据
     */
    private static void trimOldest(ContentResolver resolver) {
        Cursor cursor = null;
        try {
            String[] projection = new String[]{COLUMN_ID};
            String sortOrder = COLUMN_TIME + " ASC";
            cursor = resolver.query(DictProvider.myNewWordUri, projection, null, null, sortOrder);
            // With 5000 rows or more, one row is removed per call. For example, 5000 rows become
            // 4999, and the insert that follows restores 5000.
            if (cursor != null && cursor.getCount() >= MAX_ROWS) {
                cursor.moveToFirst();
                // The first row in ascending time order is the oldest; only its _id is projected
                // and used to delete that single row.
                String where = COLUMN_ID + "=" + cursor.getInt(cursor.getColumnIndex(COLUMN_ID));
                resolver.delete(DictProvider.myNewWordUri, where, null);
            }
        } catch (Exception e) {
            StackTraceElement element = new Throwable().getStackTrace()[0];
            EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
    }
}
