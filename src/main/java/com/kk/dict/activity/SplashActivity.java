/*
 * Gets the dictionary and vocabulary databases onto storage before the home screen opens. Unless a
 * static flag shows an earlier run already succeeded, onCreate shows a splash view and, when
 * external storage is mounted, starts a worker thread. The thread checks each database file
 * against a CRC value stored in an assets info file and copies missing or mismatched files from
 * assets. It reports back only by posting message codes to a Handler created on the main thread,
 * which records errors in hasError and updates the views. The last message is always the finish
 * code, which sets the ready flag only when no error came before it.
 */
package com.kk.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyrirex.zidian.ui.ads.AdStarter;
import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.db.dict.DictDatabase;
import com.kk.dict.database.VocabularyDatabase;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.AppUtils;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.FileChecksum;
import com.kk.dict.utils.DeviceUtils;
import com.kk.dict.view.SplashGuildView;
import com.kk.dict.view.SplashSecondView;
import com.kk.dict.view.SplashView;
import com.youm.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 启动画面。<br>
 * 如果SD卡不存在，则提示用户。<br>
 * 启动时更新数据库。
 */
public class SplashActivity extends BaseActivity {
	/**
	 * Message codes posted to SplashHandler; the first three are error codes that set hasError,
	 * and MSG_FINISH must be handled after them because it reads hasError.
	 */
	private static final int MSG_SD_NOT_FOUND = 1;
	private static final int MSG_SD_FULL = 2;
	private static final int MSG_SD_REBOOT = 3;
	private static final int MSG_UPDATE_PROGRESS = 4;
	private static final int MSG_FINISH = 5;

	/**
	 * Asset names: each .db asset is the source copied to storage, and its .info asset holds the
	 * expected CRC of that file as decimal text.
	 */
	private static final String DICT_DB_NAME = "zidian.db";
	private static final String DICT_INFO_NAME = "zidian.info";
	private static final String VOCAB_DB_NAME = "vocabulary.db";
	private static final String VOCAB_INFO_NAME = "vocabulary.info";
	/**
	 * Boolean keys in the private preferences file named by PREF_NAME; both read as true when
	 * never written.
	 */
	private static final String PREF_FIRST_KEY = "isFirst";
	private static final String PREF_SECOND_KEY = "isSecond";
	private static final String PREF_NAME = "share";

	/**
	 * Static, so it lives as long as the process: once a run finishes without error, later
	 * launches in the same process skip the check and go straight to HomeActivity.
	 */
	private static boolean databaseReady = false;

	private SplashHandler handler;
	private SplashView splashView;
	private SplashGuildView guildView;
	private SplashSecondView secondView;
	/**
	 * Set by any error message and never cleared on this instance; it decides whether back is
	 * allowed and whether the finish message marks the databases ready.
	 */
	private boolean hasError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		MobclickAgent.onResume(this, "YOUR_APP_KEY", "null");
		MobclickAgent.onPause(this);
		AdStarter.start(this);
		super.onCreate(savedInstanceState);
		com.umeng.analytics.MobclickAgent.updateOnlineConfig(this);

		//数据库已就绪时直接进首页
		if (databaseReady) {
			goHome();
			// Closing this activity after starting home keeps it off the back stack.
			finish();
			return;
		}
		handler = new SplashHandler();
		splashView = new SplashView(this);
		setContentView(splashView);
		// Without mounted storage nothing is copied: the not-found error is queued before finish,
		// so when MSG_FINISH is handled hasError is already true and databaseReady stays false.
		if (!DeviceUtils.isSdcardMounted()) {
			handler.sendEmptyMessage(MSG_SD_NOT_FOUND);
			handler.sendEmptyMessage(MSG_FINISH);
			EventLogger.logEvent(this, "splash_update_database2", "splash_key_result", "splash_value_without_sdcard");
		} else {
			// Checking and copying run off the main thread because they read assets and write
			// files; results come back only as handler messages.
			DatabaseUpdateThread updateThread = new DatabaseUpdateThread();
			updateThread.start();
		}

	}

	@Override
	protected void onResume() {
		super.setStatusBarDark(false);
		super.onResume();
		EventLogger.logEvent(this,"splash_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Back is ignored while the databases are checked or copied and works only once an error
	 * message has been handled, so the user cannot leave mid-copy.
	 */
	@Override
	public void onBackPressed() {
		if (hasError) {
			super.onBackPressed();
		}
	}

	private void goHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private boolean isFirstLaunch(){
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		// Defaults to true, so a fresh install counts as a first launch until false is stored
		// under the key.
		return prefs.getBoolean(PREF_FIRST_KEY, true);
	}

	/**
	 * Static so other classes can read the flag with any Context; same preferences file and same
	 * default of true as isFirstLaunch.
	 */
	public static boolean isSecondLaunch(Context context){
		SharedPreferences prefs = context.getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		return prefs.getBoolean(PREF_SECOND_KEY, true);
	}

	private void setSecondLaunch(boolean isSecond){
		SharedPreferences prefs = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean(PREF_SECOND_KEY, isSecond);
		// commit() writes synchronously and returns only after the value is stored.
		edit.commit();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private class SplashHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each error case picks the first non-null view in the order guild, splash, second and
			// shows a prompt and a reason on it.
			switch (msg.what) {
				case MSG_SD_NOT_FOUND:
					hasError = true;
					if (guildView != null) {
						guildView.setPromptResId(R.string.splash_open_failed);
						guildView.setReasonResId(R.string.splash_sdcard_notfound);
					} else if(splashView != null) {
						splashView.setPromptResId(R.string.splash_open_failed);
						splashView.setReasonResId(R.string.splash_sdcard_notfound);
					}else if(secondView != null){
						secondView.setPromptResId(R.string.splash_open_failed);
						secondView.setReasonResId(R.string.splash_sdcard_notfound);
					}
					break;
				case MSG_SD_FULL:
					hasError = true;
					if (guildView != null) {
						guildView.setPromptResId(R.string.splash_update_failed);
						guildView.setReasonResId(R.string.splash_sdcard_full);
					}else if(splashView != null)  {
						splashView.setPromptResId(R.string.splash_update_failed);
						splashView.setReasonResId(R.string.splash_sdcard_full);
					}else if(secondView != null) {
						secondView.setPromptResId(R.string.splash_update_failed);
						secondView.setReasonResId(R.string.splash_sdcard_full);
					}
					break;
				case MSG_SD_REBOOT:
					hasError = true;
					if (guildView != null) {
						guildView.setPromptResId(R.string.splash_update_failed);
						guildView.setReasonResId(R.string.splash_sdcard_reboot);
					}else if(splashView != null)  {
						splashView.setPromptResId(R.string.splash_update_failed);
						splashView.setReasonResId(R.string.splash_sdcard_reboot);
					}else if(secondView!= null) {
						secondView.setPromptResId(R.string.splash_update_failed);
						secondView.setReasonResId(R.string.splash_sdcard_reboot);
					}
					break;
				case MSG_UPDATE_PROGRESS:
					//更新进度
					if(splashView != null)
					splashView.setUpdating(true);
					break;
				case MSG_FINISH:
					// Example: a copy that fails twice posts MSG_SD_REBOOT and then MSG_FINISH;
					// the first sets hasError, so databaseReady stays false here and the next
					// onCreate runs the whole check again.
					if (!hasError) {
						databaseReady = true;
					}
					if (guildView != null) {
						guildView.onUpdateResult(hasError);
					}else if(splashView != null) {
						// Clears the busy state set by MSG_UPDATE_PROGRESS before showing the
						// result.
						splashView.setUpdating(false);
						splashView.onUpdateResult(hasError);
					}else if(secondView!= null) {
						secondView.onUpdateResult(hasError);
					}
					break;
				default:
					// Any code outside the five constants is handed to DebugUtils.failWithCode.
					DebugUtils.failWithCode(msg.what);
					break;
			}
		}
	}

	/**
	 * Worker that decides which databases need copying, copies them and always ends by posting
	 * MSG_FINISH.
	 */
	private class DatabaseUpdateThread extends Thread {
		@Override
		public void run() {
			super.run();
			AppHelper.sleep(500); //延时500ms再操作数据库
			// Runs before the checks so that after a reset both files are missing and get
			// recopied.
			cleanOldDatabases();
			// Maps asset name to the target file path for each database that must be recopied;
			// empty means both files are present with matching CRCs.
			Map<String, String> dbMap = new HashMap<String, String>();
			DictDatabase dict = DictDatabase.getInstance();
			if (dict.hasDatabaseFile()) {
				//数据库可用
				if (dict.getDbFileCrc() != readExpectedCrc(DICT_INFO_NAME)) {
					// The open database is closed before its file is replaced by the copy.
					dict.closeDatabase();
					String path = dict.getDbDirectory() + dict.getDbFileName();
					dbMap.put(DICT_DB_NAME, path);
				}
			} else {
				String path = dict.getDbDirectory() + dict.getDbFileName();
				dbMap.put(DICT_DB_NAME, path);
			}

			// Same rule as for the dictionary: recopy when the file is missing or its CRC differs
			// from the value in vocabulary.info.
			VocabularyDatabase vocabulary = VocabularyDatabase.getInstance();
			if (vocabulary.hasDatabaseFile()) {
				if (vocabulary.getDbFileCrc() != readExpectedCrc(VOCAB_INFO_NAME)) {
					vocabulary.closeDatabase();
					String path = vocabulary.getDbDirectory() + vocabulary.getDbFileName();
					dbMap.put(VOCAB_DB_NAME, path);
				}
			} else {
				String path = vocabulary.getDbDirectory() + vocabulary.getDbFileName();
				dbMap.put(VOCAB_DB_NAME, path);
			}

			// Progress and copying happen only when something needs copying; MSG_FINISH is posted
			// either way, after any error the copy posted, since one handler processes its
			// messages in posting order.
			if (dbMap.size() > 0) {
				handler.sendEmptyMessage(MSG_UPDATE_PROGRESS);
				copyDatabases(dbMap);
			}
			handler.sendEmptyMessage(MSG_FINISH);
		}

		private void cleanOldDatabases() {
			// Deletes both database files when AppUtils.shouldResetDatabases() is true; a file
			// that survives deletion still goes through the CRC check in run().
			if (AppUtils.shouldResetDatabases()) {
				DictDatabase dict = DictDatabase.getInstance();
				String path = dict.getDbDirectory() + dict.getDbFileName();
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
				VocabularyDatabase vocabulary = VocabularyDatabase
						.getInstance();
				path = vocabulary.getDbDirectory() + vocabulary.getDbFileName();
				file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			}
		}

		/**
		 * 从assets中读取期望校验码
		 */
		private long readExpectedCrc(String name) {
			// Stays 0 when the asset cannot be opened or read.
			long crc = 0;
			try {
				InputStream is = getAssets().open(name);
				// Reads the whole asset at once, sized by available(); the text is then parsed as
				// a decimal long.
				byte[] buffer = new byte[is.available()];
				is.read(buffer);
				is.close();
				crc = Long.parseLong(new String(buffer));
			} catch (IOException e) {
				// The error is logged with the file name and line of this frame, taken from the
				// first stack element of a new Throwable.
				StackTraceElement currentStackTraceElement = new Throwable()
						.getStackTrace()[0];
				EventLogger.logError(currentStackTraceElement.getFileName()
						+ ":"
						+ currentStackTraceElement.getLineNumber(),
						e.toString());
			}
			return crc;
		}

		private boolean copyDatabases(Map<String, String> dbMap) {
			long size = DeviceUtils.getAvailableSize(SplashActivity.this);
			// Needs at least 64 * 1024 * 1024 = 67,108,864 of available space as reported by
			// DeviceUtils; below that only the full error is posted and no file is touched.
			if (size < 64 * 1024 * 1024) {
				handler.sendEmptyMessage(MSG_SD_FULL);
				EventLogger.logEvent(SplashActivity.this, "splash_update_database2", "splash_key_result", "splash_value_sdcard_full");
				return false;
			}
			// HashMap iteration order is not defined, so either database may be copied first.
			Iterator<String> iter = dbMap.keySet().iterator();
			while (iter.hasNext()) {
				String asset = iter.next();
				String path = dbMap.get(asset);
				// Each database gets two attempts; a second failure posts the reboot error and
				// returns, so any entry not yet reached is left uncopied.
				if (copyDatabase(asset, path)) {
					continue;
				}
				if (!copyDatabase(asset, path)) {
					//复制失败，提示重启手机
					handler.sendEmptyMessage(MSG_SD_REBOOT);
					// 重试成功时继续复制下一个库，不能就此返回
					return false;
				}
			}
			EventLogger.logEvent(SplashActivity.this, "splash_update_database2", "splash_key_result", "splash_value_succ");
			return true;
		}

		private boolean copyDatabase(String asset, String path) {
			File file = new File(path);
			// An existing file must go first; if delete() fails, forceDeleteFile is tried, and
			// only when both fail is the copy abandoned with the old file left in place.
			if (file.exists() && !file.delete() && !forceDeleteFile(file)) {
				EventLogger.logEvent(SplashActivity.this, "splash_update_database2", "splash_key_result", "splash_value_update_delete_error");
				return false;
			}
			// Both streams are closed on every path, also when a read or write throws.
			try (InputStream is = getAssets().open(asset);
					BufferedInputStream bis = new BufferedInputStream(is,
						256 * 1024);
					BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(file), 64 * 1024)) {

				// Copies in 64 KiB chunks; read returns -1 at end of stream, which ends the loop.
				byte[] buffer = new byte[64 * 1024];
				int bytes = 0;
				while ((bytes = bis.read(buffer)) > 0) {
					bos.write(buffer, 0, bytes);
				}
			} catch (IOException e) {
				EventLogger.logEvent(SplashActivity.this, "splash_update_database2", "splash_key_result", "splash_value_update_exception");
				StackTraceElement currentStackTraceElement = new Throwable()
						.getStackTrace()[0];
				EventLogger.logError(currentStackTraceElement.getFileName()
						+ ":"
						+ currentStackTraceElement.getLineNumber(),
						e.toString());
				// The partial file is removed, so the next launch sees the database as missing.
				file.delete();
				return false;
			}
			// 比较校验码
			long crc = FileChecksum.computeCrc32(path);
			// Picks the info asset matching the copied database, so the new file's CRC32 is
			// checked against the value shipped in assets.
			String fileName = "";
			if(asset.equals(DICT_DB_NAME)){
				fileName = DICT_INFO_NAME;
			}else if(asset.equals(VOCAB_DB_NAME)){
				fileName = VOCAB_INFO_NAME;
			}
			if (crc != readExpectedCrc(fileName)) {
				EventLogger.logEvent(SplashActivity.this, "splash_update_database2", "splash_key_result", "splash_value_update_crc_error");
				// A copy with the wrong CRC is deleted and counts as a failed attempt.
				file.delete();
				return false;
			}
			return true;
		}

		/**
		 * Fallback delete: renames the file within its directory to a name made of the current
		 * time in milliseconds, then deletes that; returns false if either step fails.
		 */
		public boolean forceDeleteFile(File file) {
			boolean result = false;
			String tmpPath = file.getParent() + File.separator
					+ System.currentTimeMillis();
			File to = new File(tmpPath);
			if (!file.renameTo(to))
				return result;
			if (to.delete())
				return true;
			return result;
		}
	}
}
