/*
 * Represents one downloaded data package as an SQLite file, named by the resource name of its
 * type. Status checks read the file system, DownloadManager and DictInfoProvider. Reads go through
 * open, which opens the file read-only once and caches the handle, then through query and
 * readItem. The handle is guarded by the object's lock and must be dropped with clear before the
 * file is replaced or deleted.
 */
package com.kk.dict.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.provider.DictInfoProvider;
import com.kk.dict.download.DownloadManager;
import com.kk.dict.utils.AppGlobals;
import com.kk.dict.utils.AppHelper;

import java.io.File;

/**
 * 一个下载数据包在本地的文件：<storageRoot>dict/<资源名>.db，SQLite 格式，PRAGMA user_version 为包的版本。
 */
public class PackageFile {
	/**
	 * item 表（详解、说文、康熙、古汉语包）中一个字的条目：count 为义项数（0 为没有），text 为缓存中 html 的文件名
	 */
	public static class Item {
		/**
		 * readItem sets count to 0 whenever no html file was written, even if the row holds a
		 * count.
		 */
		public int count;
		public String text;
	}

	/**
	 * The type picks the resource name, the file name and the versions compared below.
	 */
	private final int type;
	/**
	 * Null until the first successful open and again after clear.
	 */
	private SQLiteDatabase database;

	protected PackageFile(int type) {
		this.type = type;
	}

	public String getFileName() {
		return AppHelper.getResourceName(type) + ".db";
	}

	public boolean isInstalled() {
		// Only existence is checked, so a file that is present but unreadable still counts as
		// installed.
		return new File(AppGlobals.storageRoot + "dict/" + getFileName()).exists();
	}

	/**
	 * 服务端有比本地更新的版本
	 */
	public boolean needsUpgrade() {
		return DownloadManager.hasNewVersion(AppGlobals.appContext, type);
	}

	/**
	 * 本地文件的版本低于已登记的下载版本，需要重新安装
	 */
	public boolean needsReinstall() {
		int version = AppHelper.getVersionCode(type);
		// A positive recorded version must be below localVersion: version 3 with localVersion 5
		// gives true, and version 0 always gives false.
		return version > 0 && version < DictInfoProvider.getUpdateInfo(AppGlobals.appContext, AppHelper.getResourceName(type)).localVersion;
	}

	/**
	 * 关闭打开的文件，文件被替换或删除前调用
	 */
	public synchronized void clear() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * @return 只读打开的包文件，未安装或打开失败时为 null
	 */
	protected synchronized SQLiteDatabase open() {
		// The file is opened only once. A failed open leaves database null, so the next call tries
		// again.
		if (database == null && isInstalled()) {
			try {
				database = SQLiteDatabase.openDatabase(AppGlobals.storageRoot + "dict/" + getFileName(), null, SQLiteDatabase.OPEN_READONLY);
			} catch (Exception e) {
				// The logged location is the file and line of this new Throwable, which is inside
				// open itself.
				StackTraceElement stk = new Throwable().getStackTrace()[0];
				EventLogger.logError(stk.getFileName() + ":" + stk.getLineNumber(), e.toString());
			}
		}
		return database;
	}

	/**
	 * 在包文件上查询（参数绑定），未安装、打开或查询失败时为 null
	 */
	protected Cursor query(String sql, String... args) {
		// The Cursor returned below belongs to the caller, who must close it.
		SQLiteDatabase db = open();
		if (db != null) {
			try {
				// The args bind to the ? placeholders in order.
				return db.rawQuery(sql, args);
			} catch (Exception e) {
				StackTraceElement stk = new Throwable().getStackTrace()[0];
				EventLogger.logError(stk.getFileName() + ":" + stk.getLineNumber(), e.toString());
			}
		}
		return null;
	}

	/**
	 * 读 item 表中字 id 的条目，html 写入缓存目录 dir；没有时 item.count 为 0
	 */
	protected <T extends Item> T readItem(int id, T item, String dir) {
		// The id is bound as a string parameter.
		Cursor c = query("SELECT count, text FROM item WHERE id = ?", String.valueOf(id));
		if (c != null) {
			if (c.moveToFirst()) {
				// The html goes to dir/<id>.html, for example "22909.html" for id 22909. saveHtml
				// returns "" when the text is empty or the write fails.
				item.text = ResourcePaths.saveHtml(dir, id + ".html", c.getString(1));
				// An empty file name forces count to 0, so a row with empty text reads the same as
				// a missing row.
				item.count = item.text.length() > 0 ? c.getInt(0) : 0;
			}
			c.close();
		}
		// With no row or a null cursor, the item comes back with the values it was passed in with.
		return item;
	}
}
