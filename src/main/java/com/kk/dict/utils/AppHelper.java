/*
 * Static helpers shared across the app: process and foreground checks, MIUI detection through
 * system properties, intents for the market and links, screen metrics, MD5 hashing, and copying,
 * deleting and sizing file trees. The data-pack helpers work as a set: getResourceName maps a pack
 * type to its name, getVersionCode reads that pack's installed file under AppGlobals.storageRoot,
 * hasEnoughSpace compares getAvailableSpace with the pack size from DictInfoProvider, and the two
 * progress methods split one 0..100 bar between download and unzip. AppGlobals must be filled
 * before the storage-based methods run. Failures are logged through EventLogger with the current
 * file and line, and reported as 0, "" or false.
 */
package com.kk.dict.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.StatFs;
import android.text.format.DateUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.DictInfoProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/**
 * 应用通用的辅助方法。
 */
public class AppHelper {
	private static final String CHANNEL_KEY = "UMENG_CHANNEL";

	/**
	 * Finds this process by pid and compares its name with the package name, so a secondary
	 * process such as one named <package>:push gives false. When the service or process list is
	 * unavailable, or the pid is not in the list, the result is true.
	 */
	public static boolean isMainProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null || am.getRunningAppProcesses() == null) {
			return true;
		}
		int pid = android.os.Process.myPid();
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (info.pid == pid) {
				return context.getPackageName().equals(info.processName);
			}
		}
		return true;
	}

	/**
	 * Uses the first running process whose name equals the package name, whose importance must be
	 * IMPORTANCE_FOREGROUND. A missing service, a missing list or no such process gives false.
	 */
	public static boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null || am.getRunningAppProcesses() == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
			if (context.getPackageName().equals(info.processName)) {
				return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * Reads a hidden system property by reflection on android.os.SystemProperties.get(key,
	 * default). Any failure, including an absent class or method, yields "", the same as an unset
	 * property.
	 */
	private static String getSystemProperty(String key) {
		try {
			Class<?> c = Class.forName("android.os.SystemProperties");
			return (String) c.getMethod("get", String.class, String.class).invoke(null, key, "");
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isMiui() {
		// True when the MIUI version-name property is non-empty.
		return getSystemProperty("ro.miui.ui.version.name").length() > 0;
	}

	/**
	 * MIUI V6 及以上由系统自己显示推送通知。
	 */
	public static boolean isNotificationSuppressed() {
		try {
			// isMiui short-circuits first. An empty or non-numeric version code throws
			// NumberFormatException, which is mapped to false.
			return isMiui() && Integer.parseInt(getSystemProperty("ro.miui.ui.version.code")) >= 4;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * 手写和拍照查字需要相机和触屏。
	 */
	public static boolean isHwrOcrSupported(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
	}

	/**
	 * 打开应用市场中本应用的页面，没有应用市场时返回 false。
	 */
	public static boolean openAppMarket(Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Resolving first avoids ActivityNotFoundException when no market app is installed.
		// FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the activity.
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}

	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Does nothing when no app can handle the URL.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 渠道号，取自清单的 UMENG_CHANNEL。
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A missing meta-data bundle or key gives "". A numeric value is turned into its
			// string form by String.valueOf.
			if (info.metaData != null && info.metaData.get(CHANNEL_KEY) != null) {
				return String.valueOf(info.metaData.get(CHANNEL_KEY));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Logs this method's own file and line, taken from a fresh Throwable, together with
			// the exception text. The same pattern recurs throughout these files.
			StackTraceElement stk = new Throwable().getStackTrace()[0];
			EventLogger.logError(stk.getFileName() + ":" + stk.getLineNumber(), e.toString());
		}
		return "";
	}

	/**
	 * MD5，小写十六进制。
	 */
	public static String digest(byte[] data) {
		try {
			// The result is 32 lowercase hex characters, or "" if MD5 cannot be obtained.
			return toHex(MessageDigest.getInstance("MD5").digest(data));
		} catch (Exception e) {
			return "";
		}
	}

	private static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// Masking with 0xff maps a negative byte into 0..255, so -1 prints as "ff" with no
			// sign extension. %02x pads to two digits, so 10 prints as "0a".
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/**
	 * 汉字的 id 即其字符编码。
	 */
	public static int getWordId(String word) {
		// Only the first UTF-16 unit counts: "中国" gives the code of '中'. Null or empty gives 0,
		// which isValidId rejects. A character outside the Basic Multilingual Plane yields a
		// surrogate unit.
		return word == null || word.length() == 0 ? 0 : word.charAt(0);
	}

	public static boolean isValidId(int id) {
		// The range is inclusive. 'A' (0x41), 0 and any surrogate unit (0xD800 and up) all fail.
		return id >= 0x3400 && id <= 0x9FFF;
	}

	/**
	 * 多个读音以 '#' 分隔，显示时以空格分隔。
	 */
	public static String formatPinyin(String pinyin) {
		// Example: "hǎo#hào#" becomes "hǎo hào", because the trailing separator turns into a space
		// that trim removes. Null gives "".
		return pinyin == null ? "" : pinyin.replace('#', ' ').trim();
	}

	public static CharSequence formatTime(long time, Context context) {
		// time is in epoch milliseconds and is formatted in the device locale with both date and
		// time shown.
		return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
	}

	public static boolean arrayContains(String[] array, String value) {
		// A null value never matches and null entries are skipped. A null array throws
		// NullPointerException.
		for (String s : array) {
			if (s != null && s.equals(value)) {
				return true;
			}
		}
		return false;
	}

	public static void showSoftKeyboard(EditText editText) {
		// Focus is requested first so the input method attaches to this field. SHOW_IMPLICIT marks
		// the request as one the user did not make directly.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	public static boolean deleteFile(File file) {
		// False when the file is absent or the delete fails.
		return file.exists() && file.delete();
	}

	public static void deleteDir(File dir) {
		// Deletes children depth-first before the directory itself, because a non-empty directory
		// cannot be deleted. Individual failures are ignored, and whatever could not be deleted
		// stays in place.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDir(f);
				} else {
					f.delete();
				}
			}
		}
		dir.delete();
	}

	public static boolean copyDir(String source, String target) {
		File src = new File(source);
		File dst = new File(target);
		// Creates the target tree as needed. Files already there with the same names are
		// overwritten.
		if (!dst.exists() && !dst.mkdirs()) {
			return false;
		}
		File[] files = src.listFiles();
		// A source that is missing or is not a directory makes listFiles return null, so the copy
		// fails.
		if (files == null) {
			return false;
		}
		// Each recursion level allocates its own 32 KiB buffer.
		byte[] buffer = new byte[32768];
		for (File f : files) {
			File to = new File(dst, f.getName());
			if (f.isDirectory()) {
				// Stops at the first failure, leaving in place whatever was already copied.
				if (!copyDir(f.getPath(), to.getPath())) {
					return false;
				}
				continue;
			}
			try (InputStream in = new FileInputStream(f); OutputStream out = new FileOutputStream(to)) {
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
			} catch (Exception e) {
				StackTraceElement stk = new Throwable().getStackTrace()[0];
				EventLogger.logError(stk.getFileName() + ":" + stk.getLineNumber(), e.toString());
				return false;
			}
		}
		return true;
	}

	public static long getDirSize(File dir) {
		File[] files = dir.listFiles();
		long size = 0;
		if (files != null) {
			for (File f : files) {
				// Sums file lengths recursively. Directory entries themselves add nothing, and
				// unreadable directories count as 0.
				size += f.isDirectory() ? getDirSize(f) : f.length();
			}
		}
		return size;
	}

	/**
	 * path 所在存储的可用空间（字节），path 不存在时取其最近的上级目录。
	 */
	public static long getAvailableSpace(String path) {
		File file = new File(path);
		// StatFs needs an existing path, so the method climbs to the nearest existing ancestor.
		// Example: if /sdcard/app/dict/ does not exist yet, it uses /sdcard/app or /sdcard,
		// whichever exists first. Running out of parents gives 0.
		while (file != null && !file.exists()) {
			file = file.getParentFile();
		}
		if (file == null) {
			return 0;
		}
		StatFs stat = new StatFs(file.getPath());
		return stat.getAvailableBytes();
	}

	/**
	 * Indexed by pack type; types 0 and 4 have no name.
	 */
	private static final String[] RESOURCE_NAMES = { "", "xiangjie", "voice", "ciku", "", "bishun", "shuowen", "kangxi", "ciku_full", "ziyuan", "guhanyu" };

	/** 下载进度占总进度的百分比，其余为解压 */
	private static final int DOWNLOAD_SHARE = 90;

	/**
	 * 数据包的资源名，即服务端和 download 表中的键
	 */
	public static String getResourceName(int type) {
		// Example: type 2 gives "voice". Types 0 and 4, negatives, and 11 and above all give "".
		return type > 0 && type < RESOURCE_NAMES.length ? RESOURCE_NAMES[type] : "";
	}

	/**
	 * 已安装数据包的版本（包文件的 user_version），未安装时为 0
	 */
	public static int getVersionCode(int type) {
		// The path is <storageRoot>dict/<name>.db, so storageRoot must end with "/".
		File file = new File(AppGlobals.storageRoot + "dict/" + getResourceName(type) + ".db");
		if (!file.exists()) {
			return 0;
		}
		// Opened read-only and closed by try-with-resources. getVersion returns the SQLite
		// user_version header. An unreadable file is logged and counts as not installed (0).
		try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
			return db.getVersion();
		} catch (Exception e) {
			StackTraceElement stk = new Throwable().getStackTrace()[0];
			EventLogger.logError(stk.getFileName() + ":" + stk.getLineNumber(), e.toString());
			return 0;
		}
	}

	/**
	 * 下载阶段的总进度（0..100），step 为下载进度
	 */
	public static int getDownloadProgress(int type, int step) {
		// Download fills the first 90 points: step 50 gives 45 and step 100 gives 90.
		return step * DOWNLOAD_SHARE / 100;
	}

	/**
	 * 解压阶段的总进度（0..100），step 为解压进度
	 */
	public static int getUnzipProgress(int type, int step) {
		// Unzip fills the last 10 points: step 0 gives 90, step 50 gives 95 and step 100 gives
		// 100. Integer division truncates, so step 15 gives 91.
		return DOWNLOAD_SHARE + step * (100 - DOWNLOAD_SHARE) / 100;
	}

	/**
	 * 存储卡可用
	 */
	public static boolean canDownload() {
		return DeviceUtils.isSdcardMounted();
	}

	/**
	 * 存储卡可用且空间足够时返回 true，否则提示并返回 false
	 */
	public static boolean canDownload(Context context, int type) {
		// Checks media before space, so a missing card is reported before a full one.
		if (!canDownload()) {
			Toast.makeText(context, R.string.splash_sdcard_notfound, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!hasEnoughSpace(context, type)) {
			Toast.makeText(context, R.string.splash_sdcard_full, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * 可用空间能放下压缩包和解出的文件
	 */
	public static boolean hasEnoughSpace(Context context, int type) {
		long size = DictInfoProvider.getUpdateInfo(context, getResourceName(type)).totalSize;
		// Needs more than three times the pack's total size plus 1 MiB: a 10 MiB pack needs over
		// 31 MiB free. size is a long, so the product does not overflow int.
		return getAvailableSpace(AppGlobals.storageRoot) > size * 3L + 1024 * 1024;
	}

	public static String getFileMd5(String path) {
		// Streams the file in 32 KiB blocks, so a large file is never loaded whole. A missing file
		// or a read error is logged and gives "".
		try (InputStream in = new FileInputStream(path)) {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[32768];
			for (int n; (n = in.read(buffer)) != -1; ) {
				md.update(buffer, 0, n);
			}
			return toHex(md.digest());
		} catch (Exception e) {
			StackTraceElement stk = new Throwable().getStackTrace()[0];
			EventLogger.logError(stk.getFileName() + ":" + stk.getLineNumber(), e.toString());
			return "";
		}
	}

	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of swallowing it, so callers and later blocking
			// calls still see the interruption. The sleep simply ends early.
			Thread.currentThread().interrupt();
		}
	}
}
