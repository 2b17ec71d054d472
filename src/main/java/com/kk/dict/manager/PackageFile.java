package com.kk.dict.manager;

import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.provider.DictInfoProvider;
import com.kk.dict.download.DownloadManager2;
import com.kk.dict.utils.AppGlobals;
import com.kk.dict.utils.AppHelper;

import java.io.File;

/**
 * 一个下载数据包在本地的文件：<appName>dict/<资源名>.db，SQLite 格式，PRAGMA user_version 为包的版本。
 */
public class PackageFile {
	private final int type;
	private SQLiteDatabase database;

	protected PackageFile(int type) {
		this.type = type;
	}

	public String getFileName() {
		return AppHelper.getResourceName(type) + ".db";
	}

	public boolean isInstalled() {
		return new File(AppGlobals.appName + "dict/" + getFileName()).exists();
	}

	/**
	 * 服务端有比本地更新的版本
	 */
	public boolean needsUpgrade() {
		return DownloadManager2.hasNewVersion(AppGlobals.appContext, type);
	}

	/**
	 * 本地文件的版本低于已登记的下载版本，需要重新安装
	 */
	public boolean isReady() {
		int version = AppHelper.getVersionCode(type);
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
		if (database == null && isInstalled()) {
			try {
				database = SQLiteDatabase.openDatabase(AppGlobals.appName + "dict/" + getFileName(), null, SQLiteDatabase.OPEN_READONLY);
			} catch (Exception e) {
				StackTraceElement stk = new Throwable().getStackTrace()[0];
				EventLogger.logError(stk.getFileName() + ":" + stk.getLineNumber(), e.toString());
			}
		}
		return database;
	}
}
