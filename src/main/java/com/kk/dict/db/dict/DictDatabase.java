/*
 * Serves raw SQL queries against one read-only SQLite file under AppGlobals.storageRoot through a
 * single shared instance. query opens the file on demand and keeps the connection until
 * closeDatabase drops it, while the existence and CRC helpers let callers check the file first.
 * query and closeDatabase synchronize on the instance, so a close cannot run in the middle of an
 * open and rawQuery.
 */
package com.kk.dict.db.dict;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.utils.AppGlobals;
import com.kk.dict.utils.FileChecksum;

import java.io.File;

/**
 * Singleton over the read-only file <storageRoot>dict/zidian.db, copied there from the assets by
 * SplashActivity. The file is opened lazily by the first query (schema: src/main/sql/zidian.sql).
 */
public class DictDatabase {

	private static DictDatabase instance;
	private static final String DB_FILE_NAME = "zidian.db";
	/**
	 * Null until the first successful open, and null again after closeDatabase.
	 */
	private SQLiteDatabase database;

	private DictDatabase() {
	}

	/**
	 * The dict directory is created only when the first instance is made.
	 */
	public static synchronized DictDatabase getInstance() {
		if (instance == null) {
			instance = new DictDatabase();
			File dbDir = new File(AppGlobals.storageRoot + "dict/");
			if (!dbDir.exists()) {
				dbDir.mkdirs();
			}
		}
		return instance;
	}

	/**
	 * 获取字典数据库所在路径
	 */
	public String getDbDirectory() {
		return AppGlobals.storageRoot + "dict/";
	}

	/**
	 * 获取数据库文件名称
	 */
	public String getDbFileName() {
		return DB_FILE_NAME;
	}

	/**
	 * 判断本地是否有数据库文件
	 */
	public boolean hasDatabaseFile() {
		return new File(getDbDirectory() + DB_FILE_NAME).exists();
	}

	/**
	 * 关闭数据库，下次查询时重新打开
	 */
	public synchronized void closeDatabase() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

	/**
	 * 获取数据库文件CRC（CRC32，不是文件大小）
	 */
	public long getDbFileCrc() {
		return FileChecksum.computeCrc32(getDbDirectory() + DB_FILE_NAME);
	}

	/**
	 * Runs a query with bound parameters.
	 *
	 * @return the cursor, or null when the file is missing or cannot be opened or queried
	 */
	public synchronized Cursor query(String sql, String... args) {
		try {
			// While the file is absent nothing is opened and null is returned, so the first call
			// made after the file appears opens it.
			if (database == null && hasDatabaseFile()) {
				database = SQLiteDatabase.openDatabase(getDbDirectory() + DB_FILE_NAME, null, SQLiteDatabase.OPEN_READONLY);
			}
			// The caller owns the returned cursor and has to close it.
			return database == null ? null : database.rawQuery(sql, args);
		} catch (Exception e) {
			StackTraceElement stk = new Throwable().getStackTrace()[0];
			EventLogger.logError(stk.getFileName() + ":" + stk.getLineNumber(), e.toString());
			return null;
		}
	}
}
