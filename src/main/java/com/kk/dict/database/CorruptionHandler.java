/*
 * Implements DatabaseErrorHandler so that corruption on a database opened with this handler
 * produces one EventLogger error naming the file path, and nothing else.
 */
package com.kk.dict.database;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.kk.dict.analytics.EventLogger;

/**
 * Error handler for the read-only vocabulary.db. It only logs: the file stays in place, and since
 * its CRC no longer matches vocabulary.info, SplashActivity copies it again from the assets.
 */
public class CorruptionHandler implements DatabaseErrorHandler {
	@Override
	public void onCorruption(SQLiteDatabase dbObj) {
		EventLogger.logError("CorruptionHandler", "corrupt database " + dbObj.getPath());
	}
}
