/*
 * Owns the local SQLite store behind the dictionary app. It builds the full schema for new
 * installs, migrates older files step by step up to version 18, and wraps insert, query, delete,
 * update and replace so callers pass a table name and get back an id, a row count or a cursor.
 * onCreate and the upgrade chain must end with the same tables and columns, because a new install
 * never runs onUpgrade. Each wrapper opens the database lazily through SQLiteOpenHelper, logs any
 * failure through EventLogger and returns a neutral value instead of throwing. queryRows reuses
 * one SQLiteQueryBuilder held by the instance and sets its table before each query.
 */
package com.kk.dict.cidian.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;

public class CidianDbHelper extends SQLiteOpenHelper {

    /**
     * onDowngrade deletes the file with this name, while the constructor passes its own name
     * argument to SQLiteOpenHelper separately.
     */
    public static final String DATABASE_NAME = "Cidian.db";
    /**
     * SQLiteOpenHelper compares the version given to the constructor with the stored one; the
     * highest case in onUpgrade is 17, so raising this value needs a matching new case.
     */
    public static final int DATABASE_VERSION = 18;

    /**
     * Created once in the constructor and reused by every queryRows call, which only ever sets its
     * tables before querying.
     */
    private SQLiteQueryBuilder queryBuilder;
    /**
     * Kept after construction for the channel check in onCreate and for deleting the database file
     * in onDowngrade.
     */
    private Context context;

    public CidianDbHelper(Context context, String name, int version) {
        // A null CursorFactory gives default cursors; no file is opened until a
        // getReadableDatabase or getWritableDatabase call.
        super(context, name, null, version);
        this.context = context;
        queryBuilder = new SQLiteQueryBuilder();
    }

    /**
     * Runs only for a fresh file and writes the version-18 schema directly, so each column that
     * onUpgrade adds with ALTER also appears here, for example allow_push through allow_info_on
     * from case 17.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // 设置表
        db.execSQL("CREATE TABLE IF NOT EXISTS \"setting\""
                + "( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " text_size INTEGER, "
                + "display_mode INTEGER, "
                + "common_word INTEGER, "
                + "auto_download INTEGER, "
                + "record_history INTEGER, "
                + "sdcard_path TEXT, "
                + "open_notification_bar INTEGER, "
                + "main_skin INTEGER, "
                + "main_skin_fist_prompt INTEGER, "
                + "show_hwr_ocr INTEGER, "
                + "keyboard_height INTEGER, "
                + "sort_type INTEGER, "
                + "typeface INTEGER, "
                + "count_study_total INTEGER, "
                + "study_proportion INTEGER, "
                + "remind_hour INTEGER, "
                + "remind_minute INTEGER, "
                + "is_remind_study INTEGER, "
                + "show_study_first INTEGER, "

                + "allow_push INTEGER, "
                + "allow_push_voice INTEGER, "
                + "allow_push_vibrate INTEGER,"
                + "allow_moments_on INTEGER, "
                + "allow_info_on INTEGER )");

        // The channel reported by AppHelper picks which of the two AppSettings statements runs,
        // and only an exact match selects the internal one.
        if (AppHelper.getChannel(context).equals("neibu5"))
            db.execSQL(AppSettings.ON_CREATE_SQL_INTERNAL);
        else
            db.execSQL(AppSettings.ON_CREATE_SQL);

        db.execSQL("CREATE TABLE IF NOT EXISTS \"search_history\""
                + "( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " search_string TEXT, "
                + "search_type INTEGER, "
                + "search_time INTEGER)");
        // 生词本
        db.execSQL("CREATE TABLE IF NOT EXISTS \"new_word\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, pinyin TEXT, zipin INTEGER, time INTEGER, type INTEGER)");

        // 资源在线下载表
        db.execSQL("CREATE TABLE IF NOT EXISTS \"download\""
                + "( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " resource_name TEXT, "
                + "service_version INTEGER, "
                + "service_userversion TEXT, "
                + "support_version INTEGER, "
                + "update_content TEXT, "
                + "download_url TEXT, "
                + "resource_size INTEGER, "
                + "resource_md5 TEXT, "
                + "local_download_version INTEGER, "
                + "local_downloaded_size INTEGER, "
                + "unzip_status INTEGER)");

        // 生词本
        db.execSQL("CREATE TABLE IF NOT EXISTS \"my_new_word\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, pinyin TEXT, zipin INTEGER, time INTEGER, type INTEGER)");

        // Same definition as case 8 in onUpgrade, so new and upgraded installs agree.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"my_book\""
                + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER, time INTEGER, type INTEGER)");

        // Same definition as in cases 14 and 15; every insert below gives its _id explicitly, so
        // AUTOINCREMENT applies only to rows added later without one.
        db.execSQL("CREATE TABLE IF NOT EXISTS \"style2\""
                + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, thumbnail TEXT, download_url TEXT, style_name TEXT, style_path TEXT)");

        // skin-classic add image
        db.execSQL("INSERT INTO \"style2\" VALUES (1, 0, \"skin_classic_iamge\", \"\", \"\", \"\")");

        // skin_new add image2
        db.execSQL("INSERT INTO \"style2\" VALUES (2, 0, \"skin_iamge1\", \"\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (3, 0, \"skin_iamge2\", \"\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (4, 0, \"skin_iamge3\", \"\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (5, 0, \"skin_iamge4\", \"\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (6, 0, \"skin_iamge5\", \"\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (7, 0, \"skin_iamge6\", \"\", \"\", \"\")");
        // Keep this id and thumbnail equal to the row that onUpgrade inserts in case 16, so new
        // and upgraded installs hold the same style2 rows.
        db.execSQL("INSERT INTO \"style2\" VALUES (14, 0, \"skin_iamge7\", \"\", \"\", \"\")");

        // skin_new add image thumb
        db.execSQL("INSERT INTO \"style2\" VALUES (8, 1, \"skin_iamge_thumb_1\", \"http://cdn.example/resupgrade/dict/skin/1/bg-1.png\", \"\", \"\")");
        // Rows 8 to 13 use type 1 and fill download_url, while the type 0 rows leave it empty;
        // inserting id 14 before these rows does no harm because every id is explicit.
        db.execSQL("INSERT INTO \"style2\" VALUES (9, 1, \"skin_iamge_thumb_2\", \"http://cdn.example/resupgrade/dict/skin/1/bg-2.png\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (10, 1, \"skin_iamge_thumb_3\", \"http://cdn.example/resupgrade/dict/skin/1/bg-3.png\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (11, 1, \"skin_iamge_thumb_4\", \"http://cdn.example/resupgrade/dict/skin/1/bg-4.png\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (12, 1, \"skin_iamge_thumb_5\", \"http://cdn.example/resupgrade/dict/skin/1/bg-5.png\", \"\", \"\")");
        db.execSQL("INSERT INTO \"style2\" VALUES (13, 1, \"skin_iamge_thumb_6\", \"http://cdn.example/resupgrade/dict/skin/1/bg-6.png\", \"\", \"\")");
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction when the stored version is below the
     * requested one, so a statement that throws rolls back the whole chain.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion > newVersion) {
            context.deleteDatabase(DATABASE_NAME);
        } else {
            // Cases deliberately fall through, so upgrading from version N runs every step from N
            // down to case 17. Upgrading from 13 sets main_skin to 2, creates style2 with rows 1
            // to 13, then inserts row 14 in case 16.
            switch (oldVersion) {
                // The version-1 new_word table and the version-3 my_new_word table lack the type
                // column that onCreate gives them; case 7 adds it later in the same fall-through.
                case 1:
                    db.execSQL("CREATE TABLE IF NOT EXISTS \"new_word\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, pinyin TEXT, zipin INTEGER, time INTEGER)");
                case 2:
                    // unzip_status is left out here and added in case 9, so the end result matches
                    // the onCreate table.
                    db.execSQL("CREATE TABLE IF NOT EXISTS \"download\""
                            + "( _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                            + " resource_name TEXT, "
                            + "service_version INTEGER, "
                            + "service_userversion TEXT, "
                            + "support_version INTEGER, "
                            + "update_content TEXT, "
                            + "download_url TEXT, "
                            + "resource_size INTEGER, "
                            + "resource_md5 TEXT, "
                            + "local_download_version INTEGER, "
                            + "local_downloaded_size INTEGER)");
                case 3:
                    db.execSQL("CREATE TABLE IF NOT EXISTS \"my_new_word\"( _id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, pinyin TEXT, zipin INTEGER, time INTEGER)");

                case 4:
                    // Each settings UPDATE in this chain targets only the row with _id 1; other
                    // rows keep their values.
                    db.execSQL("UPDATE \"setting\" SET text_size=1 WHERE _id=1");
                case 5:
                    // ADD COLUMN with a DEFAULT fills existing rows with that value, so row 1 gets
                    // record_history 1 without a separate UPDATE.
                    db.execSQL("ALTER TABLE setting ADD COLUMN record_history INTEGER DEFAULT 1");
                case 6:
                    db.execSQL(AppSettings.UPGRADE_FROM_6_SQL);

                case 7:
                    // open_notification_bar_on
                    db.execSQL("ALTER TABLE setting ADD COLUMN open_notification_bar INTEGER DEFAULT 1");
                    // Existing word rows in both tables get type 4 through the default.
                    db.execSQL("ALTER TABLE new_word ADD COLUMN type INTEGER DEFAULT 4");
                    db.execSQL("ALTER TABLE my_new_word ADD COLUMN type INTEGER DEFAULT 4");
                case 8:
                    db.execSQL("CREATE TABLE IF NOT EXISTS \"my_book\""
                            + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, book_id INTEGER, time INTEGER, type INTEGER)");
                case 9:
                    // Existing download rows get unzip_status 1 through the default.
                    db.execSQL("ALTER TABLE download ADD COLUMN unzip_status INTEGER DEFAULT 1");
                case 10:
                    // skin_new add
                    db.execSQL("ALTER TABLE setting ADD COLUMN main_skin INTEGER DEFAULT 0");
                    db.execSQL("ALTER TABLE setting ADD COLUMN main_skin_fist_prompt INTEGER DEFAULT 1");
                case 11:
                    // show_hwr_ocr
                    db.execSQL("ALTER TABLE setting ADD COLUMN show_hwr_ocr INTEGER DEFAULT 0");
                    // Safe only because case 10 has already added main_skin when control reaches
                    // here, whether it started at 10 or earlier.
                    db.execSQL("UPDATE \"setting\" SET main_skin =1 WHERE _id= 1");
                case 12:
                    db.execSQL("UPDATE \"setting\" SET open_notification_bar =1 WHERE _id= 1");
                // Later cases overwrite earlier values: starting from 11, main_skin becomes 1,
                // then 4, then 2 in case 15.
                case 13:
                    db.execSQL("UPDATE \"setting\" SET main_skin =4 WHERE _id= 1");
                // Has no step of its own and shares the work of case 15.
                case 14:
                case 15:
                    db.execSQL("UPDATE \"setting\" SET main_skin =2 WHERE _id= 1");
                    // skin_new add style2
                    db.execSQL("CREATE TABLE IF NOT EXISTS \"style2\""
                            + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, thumbnail TEXT, download_url TEXT, style_name TEXT, style_path TEXT)");

                    // skin-classic add image
                    db.execSQL("INSERT INTO \"style2\" VALUES (1, 0, \"skin_classic_iamge\", \"\", \"\", \"\")");

                    // skin-new add image2
                    db.execSQL("INSERT INTO \"style2\" VALUES (2, 0, \"skin_iamge1\", \"\", \"\", \"\")");
                    db.execSQL("INSERT INTO \"style2\" VALUES (3, 0, \"skin_iamge2\", \"\", \"\", \"\")");
                    db.execSQL("INSERT INTO \"style2\" VALUES (4, 0, \"skin_iamge3\", \"\", \"\", \"\")");
                    db.execSQL("INSERT INTO \"style2\" VALUES (5, 0, \"skin_iamge4\", \"\", \"\", \"\")");
                    db.execSQL("INSERT INTO \"style2\" VALUES (6, 0, \"skin_iamge5\", \"\", \"\", \"\")");
                    db.execSQL("INSERT INTO \"style2\" VALUES (7, 0, \"skin_iamge6\", \"\", \"\", \"\")");

                    // skin-new add image thumb
                    db.execSQL("INSERT INTO \"style2\" VALUES (8, 1, \"skin_iamge_thumb_1\", \"http://cdn.example/resupgrade/dict/skin/1/bg-1.png\", \"\", \"\")");
                    db.execSQL("INSERT INTO \"style2\" VALUES (9, 1, \"skin_iamge_thumb_2\", \"http://cdn.example/resupgrade/dict/skin/1/bg-2.png\", \"\", \"\")");
                    db.execSQL("INSERT INTO \"style2\" VALUES (10, 1, \"skin_iamge_thumb_3\", \"http://cdn.example/resupgrade/dict/skin/1/bg-3.png\", \"\", \"\")");
                    db.execSQL("INSERT INTO \"style2\" VALUES (11, 1, \"skin_iamge_thumb_4\", \"http://cdn.example/resupgrade/dict/skin/1/bg-4.png\", \"\", \"\")");
                    db.execSQL("INSERT INTO \"style2\" VALUES (12, 1, \"skin_iamge_thumb_5\", \"http://cdn.example/resupgrade/dict/skin/1/bg-5.png\", \"\", \"\")");
                    db.execSQL("INSERT INTO \"style2\" VALUES (13, 1, \"skin_iamge_thumb_6\", \"http://cdn.example/resupgrade/dict/skin/1/bg-6.png\", \"\", \"\")");

                // Version 16 already has style2 rows 1 to 13, so it only needs row 14.
                case 16:
                    // add skin 7
                    db.execSQL("INSERT INTO \"style2\" VALUES (14, 0, \"skin_iamge7\", \"\", \"\", \"\")");
                // Version 17 already has row 14.
                case 17:
                    // allow_push, allow_push_voice and allow_push_vibrate default to 1 on existing
                    // rows, while allow_moments_on and allow_info_on have no default and stay
                    // NULL.
                    db.execSQL("ALTER TABLE setting ADD COLUMN allow_push INTEGER DEFAULT 1");
                    db.execSQL("ALTER TABLE setting ADD COLUMN allow_push_voice INTEGER DEFAULT 1");
                    db.execSQL("ALTER TABLE setting ADD COLUMN allow_push_vibrate INTEGER DEFAULT 1");
                    db.execSQL("ALTER TABLE setting ADD COLUMN allow_moments_on INTEGER");
                    db.execSQL("ALTER TABLE setting ADD COLUMN allow_info_on INTEGER");
                    // Ends the chain, so a step for a later version has to go above this return or
                    // older files never reach it.
                    return;
                // Reached for any oldVersion without a case; DebugUtils.failWithCode receives that
                // version and the schema stays as it is.
                default:
                    DebugUtils.failWithCode(oldVersion);
                    return;
            }
        }
    }

    /**
     * SQLiteOpenHelper calls this when the stored version is above the requested one; the file
     * named by DATABASE_NAME is removed rather than converted, so all its local data is lost.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        context.deleteDatabase(DATABASE_NAME);
    }

    /**
     * Returns the new rowid, -1 when SQLiteDatabase.insert reports a failed insert, or 0 when
     * opening or inserting throws; the exception does not reach the caller after it is logged.
     */
    public long insertRow(String table, ContentValues cv) {
        long id = 0;
        try {
            SQLiteDatabase database = getWritableDatabase();
            id = database.insert(table, null, cv);
        } catch (Exception ex) {
            // The new Throwable's top frame is this method, so the logged location is always this
            // helper's file and line, not the caller's.
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            EventLogger.logError(stackTrace[0].getFileName() + ":" + stackTrace[0].getLineNumber(), ex.toString());
        }
        return id;
    }

    /**
     * getReadableDatabase sits outside the try, so a failure to open reaches the caller, while a
     * failing query returns null; callers must check for null and close the cursor they get.
     */
    public Cursor queryRows(String table, String[] projection, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {

        SQLiteDatabase database = getReadableDatabase();
        // Sets the shared builder's table for this call only, and the next call overwrites it.
        queryBuilder.setTables(table);
        Cursor cursor = null;
        try {
            cursor = queryBuilder.query(database, projection, selection, selectionArgs, groupBy, having, orderBy, limit);
        } catch (Exception ex) {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            EventLogger.logError(stackTrace[0].getFileName() + ":" + stackTrace[0].getLineNumber(), ex.toString());
        }
        return cursor;
    }

    /**
     * Returns the number of deleted rows, or 0 on exception; a null selection deletes every row of
     * the table.
     */
    public int deleteRows(String table, String selection, String[] selectionArgs) {
        int rows = 0;
        try {
            SQLiteDatabase database = getWritableDatabase();
            rows = database.delete(table, selection, selectionArgs);
        } catch (Exception ex) {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            EventLogger.logError(stackTrace[0].getFileName() + ":" + stackTrace[0].getLineNumber(), ex.toString());
        }
        return rows;
    }

    /**
     * Returns the number of changed rows, so 0 comes back both when nothing matched and when the
     * update threw.
     */
    public int updateRows(String table, ContentValues cv, String selection, String[] selectionArgs) {
        int rows = 0;
        try {
            SQLiteDatabase database = getWritableDatabase();
            rows = database.update(table, cv, selection, selectionArgs);
        } catch (Exception ex) {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            EventLogger.logError(stackTrace[0].getFileName() + ":" + stackTrace[0].getLineNumber(), ex.toString());
        }
        return rows;
    }

    /**
     * SQLiteDatabase.replace removes a row that conflicts on a unique key, such as the same _id,
     * then inserts cv; the result is the new rowid, -1 on a failed replace, or 0 on exception.
     */
    public long replaceRow(String table, ContentValues cv) {
        long id = 0;
        try {
            SQLiteDatabase database = getWritableDatabase();
            id = database.replace(table, null, cv);
        } catch (Exception ex) {
            StackTraceElement[] stackTrace = new Throwable().getStackTrace();
            EventLogger.logError(stackTrace[0].getFileName() + ":" + stackTrace[0].getLineNumber(), ex.toString());
        }
        return id;
    }
}
