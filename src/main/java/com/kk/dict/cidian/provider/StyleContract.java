/*
 * Reads, adds, updates and deletes skin rows in the resolver table at DictProvider.style2Uri.
 * getStyleItems turns each row of one type into a StyleItem whose data object depends on that
 * type, so callers pick the cast for data by checking item.type. The other methods address a
 * single row by its _id. Every failure is logged and mapped to an empty or partial list, false or
 * 0.
 */
package com.kk.dict.cidian.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.kk.dict.analytics.EventLogger;

import java.util.LinkedList;
import java.util.List;

/**
 * 皮肤表 style2，经由 DictProvider.style2Uri 读写。type 0 为内置资源皮肤，1 为可下载的图片皮肤，2 为用户自制皮肤。
 */
public class StyleContract {

    private static final String WHERE_ID = "_id= ?";

    /**
     * data is a ResourceStyle, ImageStyle or UserSkin for type 0, 1 or 2.
     */
    public static class StyleItem {
        public int id;
        public int type;
        public Object data;
    }

    public static class ResourceStyle {
        public String drawableName;
    }

    /**
     * localPath is empty until the skin has been downloaded from downloadUrl.
     */
    public static class ImageStyle {
        public String drawableName;
        public String localPath;
        public String downloadUrl;
    }

    public static class UserSkin {
        public String name;
        public String imagePath;
    }

    /**
     * 按 _id 升序返回某一类型的全部皮肤，出错时返回已读到的部分
     */
    public static List<StyleItem> getStyleItems(Context context, int type) {
        List<StyleItem> items = new LinkedList<>();
        Cursor cursor = null;
        try {
            // Column positions are fixed by this array: 0 _id, 1 thumbnail, 2 style_name, 3
            // style_path, 4 download_url; the getters below read by these indexes, so reordering
            // it means changing them too.
            String[] projection = {"_id", "thumbnail", "style_name", "style_path", "download_url"};
            // The type is bound as a string argument, and every returned item is stamped with the
            // requested type.
            cursor = context.getContentResolver().query(DictProvider.style2Uri, projection,
                    "type= ?", new String[]{String.valueOf(type)}, "_id ASC");
            while (cursor != null && cursor.moveToNext()) {
                StyleItem item = new StyleItem();
                item.id = cursor.getInt(0);
                item.type = type;
                // Types 0 and 1 both take drawableName from the thumbnail column; type 1 adds
                // style_path as localPath and download_url.
                if (type == 0) {
                    ResourceStyle style = new ResourceStyle();
                    style.drawableName = cursor.getString(1);
                    item.data = style;
                } else if (type == 1) {
                    ImageStyle style = new ImageStyle();
                    style.drawableName = cursor.getString(1);
                    style.localPath = cursor.getString(3);
                    style.downloadUrl = cursor.getString(4);
                    item.data = style;
                } else {
                    // Reached for any type other than 0 or 1, not only 2, so getStyleItems(ctx, 5)
                    // would also return UserSkin items built from style_name and style_path.
                    UserSkin skin = new UserSkin();
                    skin.name = cursor.getString(2);
                    skin.imagePath = cursor.getString(3);
                    item.data = skin;
                }
                items.add(item);
            }
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return items;
    }

    /**
     * True when at least one row with this _id was removed.
     */
    public static boolean deleteStyle(Context context, int id) {
        try {
            return context.getContentResolver().delete(DictProvider.style2Uri, WHERE_ID,
                    new String[]{String.valueOf(id)}) > 0;
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        }
        return false;
    }

    public static boolean updateUserSkinPath(Context context, int id, String path) {
        try {
            ContentValues values = new ContentValues();
            // style_path holds the local image both for downloaded skins and for user skins, so
            // this updates a row of any type.
            values.put("style_path", path);
            return context.getContentResolver().update(DictProvider.style2Uri, values, WHERE_ID,
                    new String[]{String.valueOf(id)}) > 0;
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        }
        return false;
    }

    /**
     * 返回新行的 _id，失败时返回 0
     */
    public static int insertUserSkin(Context context, int type, UserSkin skin) {
        try {
            ContentValues values = new ContentValues();
            // Only type, style_name and style_path are written; thumbnail and download_url are not
            // set.
            values.put("type", type);
            values.put("style_name", skin.name);
            values.put("style_path", skin.imagePath);
            Uri uri = context.getContentResolver().insert(DictProvider.style2Uri, values);
            if (uri != null) {
                // parseId reads the row id from the returned Uri; the cast to int keeps only the
                // low 32 bits of that long.
                return (int) ContentUris.parseId(uri);
            }
        } catch (Exception e) {
            StackTraceElement e1 = new Throwable().getStackTrace()[0];
            EventLogger.logError(e1.getFileName() + ":" + e1.getLineNumber(), e.toString());
        }
        return 0;
    }
}
