/*
 * Every getter goes through getString, which queries one column with no selection and reads the
 * first row, and then through getInt, which parses the result. Every setter wraps one column in
 * ContentValues for update, and booleans are stored as 1 and 0. Provider errors in either path are
 * caught and reported through EventLogger.logError with the file and line of the catching method,
 * then turned into a null read or a false write. The SQL constants seed the row when the table is
 * created and add common_word when upgrading from an older schema.
 */
package com.kk.dict.cidian.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Environment;
import android.text.TextUtils;

import com.kk.dict.analytics.EventLogger;

/**
 * 设置项，存放在 setting 表唯一的一行里，经由 DictProvider.settingUri 读写。读取失败或列为空时返回默认值，
 * 与种子行的取值相同；写入返回是否改到了行。
 */
public class AppSettings {

    /**
     * The seed row, completed by show_hwr_ocr and sdcard_path. show_hwr_ocr is off as the
     * version-11 upgrade adds it, and on for the internal channel.
     */
    private static final String SEED_SQL = "INSERT INTO \"setting\" (_id, text_size, common_word, "
            + "auto_download, record_history, open_notification_bar, main_skin, main_skin_fist_prompt, "
            + "allow_push, allow_push_voice, allow_push_vibrate, show_hwr_ocr, sdcard_path) "
            + "VALUES (1, 2, 1, 1, 1, 0, 2, 1, 1, 1, 1, ";

    /**
     * sqlEscapeString quotes and escapes the path for SQL. The value is fixed once when the class
     * loads, so the seed row records the external storage root as it was at that time.
     */
    private static final String SDCARD_PATH = DatabaseUtils.sqlEscapeString(
            Environment.getExternalStorageDirectory().getPath());

    /**
     * Closes the open VALUES list with show_hwr_ocr 0 followed by the storage path; the internal
     * variant below differs only in writing 1.
     */
    public static final String ON_CREATE_SQL = SEED_SQL + "0, " + SDCARD_PATH + ")";

    // neibu5 渠道
    public static final String ON_CREATE_SQL_INTERNAL = SEED_SQL + "1, " + SDCARD_PATH + ")";

    /**
     * The added column defaults to 1, the same default getWordRange uses when it reads nothing.
     */
    public static final String UPGRADE_FROM_6_SQL = "ALTER TABLE setting ADD COLUMN common_word INTEGER DEFAULT 1";

    /**
     * 字号：1 小，2 中，3 大
     */
    public static int getFontSize(Context context) {
        return getInt(context, "text_size", 2);
    }

    public static boolean setFontSize(Context context, int size) {
        return put(context, "text_size", size);
    }

    /**
     * 1 常用字，2 全部
     */
    public static int getWordRange(Context context) {
        return getInt(context, "common_word", 1);
    }

    public static boolean setWordRange(Context context, int range) {
        return put(context, "common_word", range);
    }

    public static boolean isHistoryEnabled(Context context) {
        return getInt(context, "record_history", 1) == 1;
    }

    public static boolean setSaveHistory(Context context, boolean enabled) {
        return put(context, "record_history", enabled ? 1 : 0);
    }

    public static boolean isShowNotification(Context context) {
        // The default is 0, as in the seed; apart from show_hwr_ocr, this is the only seeded
        // setting that starts off.
        return getInt(context, "open_notification_bar", 0) == 1;
    }

    public static boolean setShowNotification(Context context, boolean show) {
        return put(context, "open_notification_bar", show ? 1 : 0);
    }

    public static boolean isHwrOcrEnabled(Context context) {
        // The default of 0 matches ON_CREATE_SQL. On the internal channel the seed writes 1, so
        // there a failed read returns a different value from the stored one.
        return getInt(context, "show_hwr_ocr", 0) == 1;
    }

    public static boolean setHwrOcrEnabled(Context context, boolean enabled) {
        return put(context, "show_hwr_ocr", enabled ? 1 : 0);
    }

    /**
     * style2 表的 _id
     */
    public static int getCurrentStyleId(Context context) {
        return getInt(context, "main_skin", 2);
    }

    public static boolean setCurrentStyleId(Context context, int styleId) {
        return put(context, "main_skin", styleId);
    }

    /**
     * false once the user has dismissed the first skin prompt.
     */
    public static boolean isSkinPromptShown(Context context) {
        return getInt(context, "main_skin_fist_prompt", 1) == 1;
    }

    public static boolean setSkinPromptShown(Context context, boolean show) {
        return put(context, "main_skin_fist_prompt", show ? 1 : 0);
    }

    /**
     * 后台自动下载功能包（UnzipManager）
     */
    public static boolean isAutoDownloadEnabled(Context context) {
        return getInt(context, "auto_download", 1) == 1;
    }

    public static boolean setAutoDownloadEnabled(Context context, boolean enabled) {
        return put(context, "auto_download", enabled ? 1 : 0);
    }

    /**
     * 存储根目录，不含 /kkdict_cidian/。为空时用外部存储根目录。
     */
    public static String getStoragePath(Context context) {
        String path = getString(context, "sdcard_path");
        // Null, an empty string and a failed read all fall back to the current external storage
        // root, so setDownloadPath("") brings that default back.
        return TextUtils.isEmpty(path) ? Environment.getExternalStorageDirectory().getPath() : path;
    }

    public static boolean setDownloadPath(Context context, String path) {
        ContentValues values = new ContentValues();
        // The path is stored as text, unlike the integer settings that go through put.
        values.put("sdcard_path", path);
        return update(context, values);
    }

    public static boolean isPushSubscribed(Context context) {
        return getInt(context, "allow_push", 1) == 1;
    }

    public static boolean setPushSubscribed(Context context, boolean subscribed) {
        return put(context, "allow_push", subscribed ? 1 : 0);
    }

    public static boolean isPushSoundEnabled(Context context) {
        return getInt(context, "allow_push_voice", 1) == 1;
    }

    public static boolean setPushSoundEnabled(Context context, boolean enabled) {
        return put(context, "allow_push_voice", enabled ? 1 : 0);
    }

    public static boolean isPushVibrateEnabled(Context context) {
        return getInt(context, "allow_push_vibrate", 1) == 1;
    }

    public static boolean setPushVibrateEnabled(Context context, boolean enabled) {
        return put(context, "allow_push_vibrate", enabled ? 1 : 0);
    }

    private static int getInt(Context context, String column, int defValue) {
        String value = getString(context, column);
        // Parses the stored text, so "3" gives 3; null or empty text gives defValue.
        return TextUtils.isEmpty(value) ? defValue : Integer.parseInt(value);
    }

    /**
     * Null when the row, the column or the provider is missing.
     */
    private static String getString(Context context, String column) {
        Cursor cursor = null;
        try {
            // With no selection or sort order, the table's single row is the only row read.
            cursor = context.getContentResolver().query(DictProvider.settingUri,
                    new String[]{column}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            // Frame 0 of a new Throwable is this method, so the report names this file and the
            // line here.
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                // The cursor is closed on every path, including the early return of the value.
                cursor.close();
            }
        }
        // Reached when the query returns no cursor, has no row, or throws.
        return null;
    }

    private static boolean put(Context context, String column, int value) {
        ContentValues values = new ContentValues();
        values.put(column, value);
        return update(context, values);
    }

    /**
     * The table holds one row, so no selection is needed.
     */
    private static boolean update(Context context, ContentValues values) {
        try {
            // True only when at least one row changed; false when the row is missing or the
            // provider throws.
            return context.getContentResolver().update(DictProvider.settingUri, values, null, null) > 0;
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        }
        return false;
    }
}
