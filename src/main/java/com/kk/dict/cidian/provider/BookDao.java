/*
 * Stores and reads the user's saved book entries through the app's content provider at
 * DictProvider.myBookUri, with each row holding a book_id, a type and a millisecond timestamp.
 * Reads map cursor rows into FavoriteInfo.BookInfo objects, copying the row _id into bookFlag, and
 * the delete methods later match on that value. Before each insert, addBook calls trimBooks, which
 * drops the oldest row once the table holds MAX_BOOK_ROWS rows. Every method catches its own
 * exceptions, logs them through EventLogger and returns an empty, zero, null or false result
 * instead of throwing.
 */
package com.kk.dict.cidian.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.utils.Entity;

import java.util.ArrayList;
import java.util.List;

public class BookDao {
    /**
     * Cap on stored rows; trimBooks checks it before every insert made through addBook.
     */
    private static final int MAX_BOOK_ROWS = 1000; //最大的词条数

    public static final String TABLE_NAME = "my_book";
    public static final int CODE_BOOK_LIST = 1;
    public static final int CODE_BOOK_ITEM = 2;
    public static final int CODE_BOOK_TYPE = 3;
    public static final int CODE_BOOK_ID = 4;
    public static final int CODE_BOOK_EXTRA = 5;
    public static final int CODE_BOOK_MISC = 6;
    public static final int CODE_BOOK_OTHER = 7;

    /**
     * The autoincrement _id is the only per-row key that the delete-by-row methods use, while
     * book_id plus type is the pair that findBook searches on.
     */
    public static final String CREATE_TABLE_SQL = "CREATE TABLE IF NOT EXISTS \"" + TABLE_NAME + "\"( "
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "book_id" + " INTEGER, "
            + "time" + " INTEGER, "
            + "type" + " INTEGER)";

    /**
     * These names must stay in step with the column names written out in CREATE_TABLE_SQL.
     */
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_BOOK_ID = "book_id";
    private static final String COLUMN_TIME = "time";
    private static final String COLUMN_TYPE = "type";

    /**
     * 获取收藏的所有内容
     * @param context
     * @return
     */
    public static ArrayList<FavoriteInfo.BookInfo> getAllBooks(Context context) {
        Cursor cursor = null;
        ArrayList<FavoriteInfo.BookInfo> all = new ArrayList<FavoriteInfo.BookInfo>();
        try {
            String[] projections = {COLUMN_ID, COLUMN_BOOK_ID, COLUMN_TIME, COLUMN_TYPE};
            ContentResolver cr = context.getContentResolver();
            // Sorting on time DESC puts the most recently added entries first in the returned
            // list.
            cursor = cr.query(DictProvider.myBookUri, projections, null, null, COLUMN_TIME + " DESC");
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                // Column indexes are looked up once, before the loop, because every row has the
                // same layout.
                int indexId = cursor.getColumnIndex(COLUMN_ID);
                int indexBookId = cursor.getColumnIndex(COLUMN_BOOK_ID);
                int indexTime = cursor.getColumnIndex(COLUMN_TIME);
                int indexType = cursor.getColumnIndex(COLUMN_TYPE);
                do {
                    FavoriteInfo.BookInfo book = new FavoriteInfo.BookInfo();
                    // bookFlag receives the row _id, which removeBook and removeBookEntity later
                    // use to delete exactly this row.
                    book.bookFlag = cursor.getInt(indexId);
                    book.bookId = cursor.getInt(indexBookId);
                    book.bookTime = cursor.getLong(indexTime);
                    book.bookType = cursor.getInt(indexType);
                    all.add(book);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Frame 0 of a fresh Throwable is this method itself, so the log tag is this file's
            // name and the line of this statement.
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The list is empty when there are no rows or the query fails; if an exception is thrown
        // mid-loop, the rows read before it are still returned.
        return all;
    }

    /**
     * 获取收藏的内容数量
     * @param context
     * @return
     */
    public static int getBookCount(Context context) {
        Cursor cursor = null;
        int num = 0;
        try {
            ContentResolver cr = context.getContentResolver();
            // A null projection is enough here because only the row count is used; the result
            // stays 0 if the cursor is null or the query throws.
            cursor = cr.query(DictProvider.myBookUri, null, null, null, null);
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
     * 根据bookId和bookType查找收藏项
     * @param context
     * @param bookId
     * @param bookType
     * @return
     */
    public static FavoriteInfo.BookInfo findBook(Context context, int bookId, int bookType) {
        FavoriteInfo.BookInfo book = null;
        Cursor cursor = null;
        try {
            String[] projections = {COLUMN_ID, COLUMN_BOOK_ID, COLUMN_TIME, COLUMN_TYPE};
            // The numbers are written straight into the selection; for example, bookId 12 and
            // bookType 3 give "book_id= 12 AND type = 3".
            String selection = COLUMN_BOOK_ID + "= " + bookId + " AND " + COLUMN_TYPE + " = "
                    + bookType;
            ContentResolver cr = context.getContentResolver();
            // No sort order is given, so if several rows match, the fields come from whichever row
            // the provider returns first.
            cursor = cr.query(DictProvider.myBookUri, projections, selection, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                book = new FavoriteInfo.BookInfo();
                int indexId = cursor.getColumnIndex(COLUMN_ID);
                int indexBookId = cursor.getColumnIndex(COLUMN_BOOK_ID);
                int indexTime = cursor.getColumnIndex(COLUMN_TIME);
                int indexType = cursor.getColumnIndex(COLUMN_TYPE);
                book.bookFlag = cursor.getInt(indexId);
                book.bookId = cursor.getInt(indexBookId);
                book.bookTime = cursor.getLong(indexTime);
                book.bookType = cursor.getInt(indexType);
            }
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Null means either that nothing matched or that the query threw.
        return book;
    }

    /**
     * 统计收藏的单词或者字的数量
     * @param context
     * @return
     */
    public static int countBooks(Context context) {
        Cursor cursor = null;
        int num = 0;
        try {
            ContentResolver cr = context.getContentResolver();
            // Runs the same full-table query as getBookCount and returns the row count in the same
            // way.
            cursor = cr.query(DictProvider.myBookUri,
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
     * 收藏项
     * @param context
     * @param book
     * @return
     */
    public static boolean addBook(Context context, FavoriteInfo.BookInfo book) {
        boolean result = false;
        try {
            ContentResolver cr = context.getContentResolver();
            // Trimming runs before the insert, so with 1000 rows stored the oldest is deleted
            // first, leaving 999, and the new row brings the total back to 1000.
            trimBooks(cr); //收藏项不能超过1000
            ContentValues values = new ContentValues();
            values.put(COLUMN_BOOK_ID, book.bookId);
            // The stored time always comes from the clock at insert, so any bookTime and bookFlag
            // values on the passed object are ignored and left unchanged.
            values.put(COLUMN_TIME, System.currentTimeMillis());
            values.put(COLUMN_TYPE, book.bookType);
            Uri uri = cr.insert(DictProvider.myBookUri, values);
            // Success means the provider returned a row Uri; a null Uri or an exception leaves the
            // result false.
            if (uri != null) {
                result = true;
            }
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        }
        return result;
    }

    /**
     * 添加多条收藏项
     * @param context
     * @param books
     * @return
     */
    public static boolean addBooks(Context context, List<FavoriteInfo.BookInfo> books) {
        // An empty list returns true. The loop stops at the first failed insert, and rows added
        // before that failure stay in the table.
        boolean result = true;
        for (FavoriteInfo.BookInfo book : books) {
            result = addBook(context, book);
            if (!result) {
                break;
            }
        }
        return result;
    }

    /**
     * 删除FavoriteInfo.BookInfo的收藏项
     * @param context
     * @param book
     * @return
     */
    public static FavoriteInfo.BookInfo removeBook(Context context, FavoriteInfo.BookInfo book) {
        // The caller's own object is returned on success, which lets callers tell which item was
        // removed; null means no row was deleted or an exception occurred.
        FavoriteInfo.BookInfo result = book;
        try {
            ContentResolver cr = context.getContentResolver();
            // Matches on bookFlag, so the object must come from getAllBooks or findBook, which
            // fill it with the row _id.
            String where = COLUMN_ID + "=" + book.bookFlag;
            int num = cr.delete(DictProvider.myBookUri, where, null);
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
     * 删除Entity.FavoriteItem的收藏项
     * @param context
     * @param item
     * @return
     */
    public static Entity.FavoriteItem removeBookEntity(Context context, Entity.FavoriteItem item) {
        Entity.FavoriteItem result = item;
        try {
            ContentResolver cr = context.getContentResolver();
            // If item.bookInfo is null, the resulting exception is caught and logged, and the
            // method returns null.
            String where = COLUMN_ID + "= " + item.bookInfo.bookFlag;
            int num = cr.delete(DictProvider.myBookUri, where, null);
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
     * 根据bookId删除对应的收藏项
     * @param context
     * @param bookId
     * @return
     */
    public static boolean removeBooksByBookId(Context context, int bookId) {
        boolean result = false;
        try {
            ContentResolver cr = context.getContentResolver();
            // Matches book_id alone, so rows of every type with this id are removed together.
            String where = COLUMN_BOOK_ID + " = " + bookId;
            int num = cr.delete(DictProvider.myBookUri, where, null);
            if (num > 0) {
                result = true;
            }
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        }
        return result;
    }

    /**
     * 删除所有收藏项
     * @param context
     * @return
     */
    public static boolean clearBooks(Context context) {
        // Returns true whenever the delete call does not throw, even if the table was already
        // empty.
        boolean result = true;
        try {
            ContentResolver cr = context.getContentResolver();
            cr.delete(DictProvider.myBookUri, null, null);
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
            result = false;
        }
        return result;
    }

    /**
     * 最多存1000项
     * @param cr
     */
    private static void trimBooks(ContentResolver cr) {
        Cursor cursor = null;
        try {
            String[] projections = {COLUMN_ID};
            // Sorting on time ASC puts the oldest row first, so that row is the one removed.
            cursor = cr.query(DictProvider.myBookUri, projections,
                    null, null, COLUMN_TIME + " ASC");
            // Exactly one row is deleted per call, so a table that already holds more than 1000
            // rows shrinks by only one row per insert.
            if (cursor != null && cursor.getCount() >= MAX_BOOK_ROWS) { //删除一条
                cursor.moveToFirst();
                int indexId = cursor.getColumnIndex(COLUMN_ID);
                int id = cursor.getInt(indexId);
                String where = COLUMN_ID + "=" + id;
                cr.delete(DictProvider.myBookUri, where, null);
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
