/*
 * Exposes seven tables of one shared CidianDbHelper through a ContentProvider, one URI path per
 * table, each path equal to its table name. query, insert, update and delete each map the URI
 * through uriMatcher to a table name, then call the matching CidianDbHelper method; a null or
 * unknown URI yields null or 0 without touching the database. insert, update and delete call
 * notifyChange on the URI they were given, so observers registered on a table URI hear of writes
 * to it.
 */
package com.kk.dict.cidian.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.kk.dict.utils.DebugUtils;

public class DictProvider extends ContentProvider {

    /**
     * Static, so every provider instance in the process shares one helper; volatile so a helper
     * set by one thread is seen by others.
     */
    private static volatile CidianDbHelper database;

    public static final Uri settingUri;

    public static final Uri searchHistoryUri;

    public static final Uri newWordUri;

    public static final Uri downloadUri;

    public static final Uri myNewWordUri;

    public static final Uri myBookUri;

    public static final Uri style2Uri;

    /**
     * Must equal the authority the provider is registered under, or the resolver will not route
     * these URIs here.
     */
    private static final String authority = "com.kk.dict.cidian";

    private static final Uri baseUri = Uri.parse("content://" + authority + "/");

    /**
     * Match codes 1 to 7 are distinct and none equals UriMatcher.NO_MATCH (-1), so -1 can only
     * mean an unknown URI.
     */
    private static final int matchSetting = 1;

    private static final int matchSearchHistory = 2;

    private static final int matchNewWord = 3;

    private static final int matchDownload = 4;

    private static final int matchMyNewWord = 5;

    private static final int matchMyBook = 6;

    private static final int matchStyle2 = 7;

    private static final UriMatcher uriMatcher;

    static {
        settingUri = Uri.parse(baseUri.toString() + "setting");
        searchHistoryUri = Uri.parse(baseUri.toString()
                + "search_history");
        newWordUri = Uri.parse(baseUri.toString() + "new_word");
        downloadUri = Uri.parse(baseUri.toString() + "download");
        myNewWordUri = Uri.parse(baseUri.toString() + "my_new_word");
        myBookUri = Uri.parse(baseUri.toString() + "my_book");
        style2Uri = Uri.parse(baseUri.toString() + "style2");
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "setting", matchSetting);
        uriMatcher.addURI(authority, "search_history", matchSearchHistory);
        uriMatcher.addURI(authority, "new_word", matchNewWord);
        uriMatcher.addURI(authority, "download", matchDownload);
        uriMatcher.addURI(authority, "my_new_word", matchMyNewWord);
        uriMatcher.addURI(authority, "my_book", matchMyBook);
        uriMatcher.addURI(authority, "style2", matchStyle2);
    }

    public DictProvider() {
    }

    /**
     * Creates the helper only if no earlier instance did; returning true reports the provider as
     * loaded.
     */
    public boolean onCreate() {
        if (database == null) {
            database = new CidianDbHelper(getContext(), CidianDbHelper.DATABASE_NAME,
                    CidianDbHelper.DATABASE_VERSION);
        }

        return true;
    }

    /**
     * No MIME type is reported for any URI.
     */
    public String getType(Uri uri) {
        return null;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        Cursor cursor = null;

        if (uri != null) {

            String tableName = null;

            // Each case's table name equals its URI path; the same switch is repeated in insert,
            // delete and update, so a new table has to be added to all four and to the static
            // block.
            switch (uriMatcher.match(uri)) {
                case matchSetting:
                    tableName = "setting";
                    break;
                case matchSearchHistory:
                    tableName = "search_history";
                    break;
                case matchNewWord:
                    tableName = "new_word";
                    break;
                case matchDownload:
                    tableName = "download";
                    break;
                case matchMyNewWord:
                    tableName = "my_new_word";
                    break;
                case matchMyBook:
                    tableName = "my_book";
                    break;
                case matchStyle2:
                    tableName = "style2";
                    break;
                default:
                    // An unmatched URI passes -1 to DebugUtils.failWithCode; if that returns,
                    // tableName stays null and the method returns a null cursor.
                    DebugUtils.failWithCode(uriMatcher.match(uri));
                    break;
            }

            if (!TextUtils.isEmpty(tableName)) {
                cursor = database.queryRows(tableName, projection, selection, selectionArgs, null,
                        null, sortOrder, null);
            }
        }

        return cursor;
    }

    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri = null;

        if (uri != null) {
            String tableName = null;

            switch (uriMatcher.match(uri)) {
                case matchSetting:
                    tableName = "setting";
                    break;
                case matchSearchHistory:
                    tableName = "search_history";
                    break;
                case matchNewWord:
                    tableName = "new_word";
                    break;
                case matchDownload:
                    tableName = "download";
                    break;
                case matchMyNewWord:
                    tableName = "my_new_word";
                    break;
                case matchMyBook:
                    tableName = "my_book";
                    break;
                case matchStyle2:
                    tableName = "style2";
                    break;
                default:
                    DebugUtils.failWithCode(uriMatcher.match(uri));
                    break;
            };

            if (!TextUtils.isEmpty(tableName)) {
                long id = database.insertRow(tableName, values);
                insertUri = id > 0L ? ContentUris.withAppendedId(uri, id) : null;
                // Runs after the insert whatever id came back.
                getContext().getContentResolver().notifyChange(uri, null);
            }
        }

        return insertUri;
    }

    /**
     * Returns the number of rows removed, or 0 for a null or unknown URI.
     */
    public int delete(Uri uri, String selection, String args[]) {
        int count = 0;
        if (uri == null) {
            return 0;
        }

        String tableName = null;

        switch (uriMatcher.match(uri)) {
            case matchSetting:
                tableName = "setting";
                break;
            case matchSearchHistory:
                tableName = "search_history";
                break;
            case matchNewWord:
                tableName = "new_word";
                break;
            case matchDownload:
                tableName = "download";
                break;
            case matchMyNewWord:
                tableName = "my_new_word";
                break;
            case matchMyBook:
                tableName = "my_book";
                break;
            case matchStyle2:
                tableName = "style2";
                break;
            default:
                DebugUtils.failWithCode(uriMatcher.match(uri));
                break;
        }

        if (TextUtils.isEmpty(tableName)) {
            return 0;
        } else {
            count = database.deleteRows(tableName, selection, args);
            // Observers are told after every delete on this table URI, even one that removed 0
            // rows.
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }
    }

    /**
     * Same shape as delete: a null or unmatched URI returns 0, otherwise updateRows' count is
     * returned after notifying observers.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;

        if (uri == null) {
            return 0;
        }

        String tableName = null;

        switch (uriMatcher.match(uri)) {
            case matchSetting:
                tableName = "setting";
                break;
            case matchSearchHistory:
                tableName = "search_history";
                break;
            case matchNewWord:
                tableName = "new_word";
                break;
            case matchDownload:
                tableName = "download";
                break;
            case matchMyNewWord:
                tableName = "my_new_word";
                break;
            case matchMyBook:
                tableName = "my_book";
                break;
            case matchStyle2:
                tableName = "style2";
                break;
            default:
                DebugUtils.failWithCode(uriMatcher.match(uri));
                break;
        }
        if (TextUtils.isEmpty(tableName)) {
            return 0;
        } else {
            count = database.updateRows(tableName, values, selection, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
            return count;
        }
    }
}
