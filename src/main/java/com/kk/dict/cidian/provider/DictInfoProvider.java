/*
 * Reads and writes per-resource download records through the content resolver at
 * DictProvider.downloadUri, keyed by the resource_name column. getUpdateInfo copies one row into a
 * mutable UpdateInfo, callers change its fields, and saveUpdateInfo writes the whole record back,
 * updating the matching row or inserting one when none matched. The set* methods each patch a
 * single column of a row that must already exist. No call throws: every resolver failure is
 * caught, logged through EventLogger, and turned into a default object, false, or a skipped write.
 */
package com.kk.dict.cidian.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.kk.dict.analytics.EventLogger;

/**
 * 功能包的版本与下载信息，存放在 download 表，每个资源名一行，经由 DictProvider.downloadUri 读写。
 */
public class DictInfoProvider {

    /**
     * Selection shared by every query and update here; its one placeholder is bound to the
     * resource name, so names are never spliced into the SQL text.
     */
    private static final String WHERE_NAME = "resource_name= ?";

    /**
     * One row of the download table. resName stays null when there is no row for the name.
     */
    public static class UpdateInfo {
        public String resName;
        /**
         * Server-side version from service_version; DownloadManager.hasNewVersion reports an
         * update when this exceeds the installed version code.
         */
        public int versionCode;
        public int supportVersion;
        public String userVersion;
        public String updateContent;
        public String downloadUrl;
        public int totalSize;
        public String md5;
        public int localVersion;
        /**
         * Compared with the cached file's length in bytes by DownloadManager.isFileComplete, which
         * treats the download as finished only when the two are equal.
         */
        public int downloadedSize;
        // 不入库
        public boolean downloading;
    }

    /**
     * Never null: with no row, or on error, every field keeps its default.
     */
    public static UpdateInfo getUpdateInfo(Context context, String name) {
        UpdateInfo info = new UpdateInfo();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(DictProvider.downloadUri, null,
                    WHERE_NAME, new String[]{name}, null);
            // Only the first row is read, so if several rows share the name the others are
            // ignored.
            if (cursor != null && cursor.moveToFirst()) {
                info.resName = cursor.getString(cursor.getColumnIndex("resource_name"));
                info.versionCode = cursor.getInt(cursor.getColumnIndex("service_version"));
                info.supportVersion = cursor.getInt(cursor.getColumnIndex("support_version"));
                info.userVersion = cursor.getString(cursor.getColumnIndex("service_userversion"));
                info.updateContent = cursor.getString(cursor.getColumnIndex("update_content"));
                info.downloadUrl = cursor.getString(cursor.getColumnIndex("download_url"));
                info.totalSize = cursor.getInt(cursor.getColumnIndex("resource_size"));
                info.md5 = cursor.getString(cursor.getColumnIndex("resource_md5"));
                info.localVersion = cursor.getInt(cursor.getColumnIndex("local_download_version"));
                info.downloadedSize = cursor.getInt(cursor.getColumnIndex("local_downloaded_size"));
            }
        } catch (Exception e) {
            // Frame 0 of a fresh Throwable is this method at this line, so the log tag names the
            // file and line where the failure was caught. If a column read throws partway, fields
            // set before it keep their values and the rest stay at their defaults.
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    public static void saveUpdateInfo(Context context, UpdateInfo info) {
        saveUpdateInfo(context, info.resName, info);
    }

    /**
     * 覆盖 name 对应的行，没有该行时新增一行
     */
    public static void saveUpdateInfo(Context context, String name, UpdateInfo info) {
        // The key name and the stored resource_name can differ: saveUpdateInfo(ctx, "a", info)
        // with info.resName "b" rewrites row a so it is afterwards found under b. unzip_status is
        // not among these values, so an update keeps whatever setInstalled wrote.
        ContentValues values = new ContentValues();
        values.put("resource_name", info.resName);
        values.put("service_version", info.versionCode);
        values.put("support_version", info.supportVersion);
        values.put("service_userversion", info.userVersion);
        values.put("update_content", info.updateContent);
        values.put("download_url", info.downloadUrl);
        values.put("resource_size", info.totalSize);
        values.put("resource_md5", info.md5);
        values.put("local_download_version", info.localVersion);
        values.put("local_downloaded_size", info.downloadedSize);
        // An update that matches no row, or that throws and is logged, returns false, and only
        // then is a new row inserted.
        if (!update(context, name, values)) {
            try {
                context.getContentResolver().insert(DictProvider.downloadUri, values);
            } catch (Exception e) {
                StackTraceElement e1 = new Throwable().getStackTrace()[0];
                EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
            }
        }
    }

    public static boolean setDownloadedSize(Context context, String name, int size) {
        ContentValues values = new ContentValues();
        values.put("local_downloaded_size", size);
        return update(context, name, values);
    }

    /**
     * 解压完成（true）或包已失效（false）
     */
    public static boolean setInstalled(Context context, String name, boolean installed) {
        ContentValues values = new ContentValues();
        // unzip_status is written only here and is never read back by getUpdateInfo.
        values.put("unzip_status", installed ? 1 : 0);
        return update(context, name, values);
    }

    public static boolean setPackageVersion(Context context, String name, int version) {
        ContentValues values = new ContentValues();
        values.put("local_download_version", version);
        return update(context, name, values);
    }

    /**
     * True only when at least one row matched name; no row or an exception gives false, and none
     * of the setters inserts a missing row.
     */
    private static boolean update(Context context, String name, ContentValues values) {
        try {
            return context.getContentResolver().update(DictProvider.downloadUri, values,
                    WHERE_NAME, new String[]{name}) > 0;
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        }
        return false;
    }
}
