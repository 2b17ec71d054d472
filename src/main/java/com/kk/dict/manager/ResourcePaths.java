package com.kk.dict.manager;

import android.content.Context;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.utils.AppGlobals;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 内容页的 html 缓存：每类一个缓存目录，workers 把 html 写成文件、只交回文件名，页面用“前缀 + 文件名”加载。
 */
public class ResourcePaths {
	/** 字的注解、词语注解（zidian.db、词库包） */
	public static final String MEDIA = "media";
	public static final String XIANGJIE = "xiangjie";
	public static final String GUHANYU = "guhanyu";
	public static final String KANGXI = "kangxi";
	public static final String SHUOWEN = "shuowen";

	public static String getMediaPrefix(Context context) {
		return getPrefix(context, MEDIA);
	}

	public static String getXiangjiePrefix(Context context) {
		return getPrefix(context, XIANGJIE);
	}

	public static String getGuhanyuPrefix(Context context) {
		return getPrefix(context, GUHANYU);
	}

	public static String getKangxiPrefix(Context context) {
		return getPrefix(context, KANGXI);
	}

	public static String getShuowenPrefix(Context context) {
		return getPrefix(context, SHUOWEN);
	}

	private static String getPrefix(Context context, String dir) {
		return "file://" + new File(context.getCacheDir(), dir).getAbsolutePath() + "/";
	}

	/**
	 * 把 html 片段写成缓存目录 dir 下的页面 name（UTF-8）
	 *
	 * @return name；html 为空或写入失败时为 ""
	 */
	public static String saveHtml(String dir, String name, String html) {
		// Nothing is written for null or empty html. Readers treat the returned "" as no content.
		if (html == null || html.length() == 0) {
			return "";
		}
		File file = new File(new File(AppGlobals.appContext.getCacheDir(), dir), name);
		// Any missing directory is created first. An existing file with the same name is
		// overwritten.
		file.getParentFile().mkdirs();
		// The meta charset declares UTF-8 to whatever loads the page, matching the bytes written
		// below.
		String page = "<html><head><meta charset=\"utf-8\"/></head><body>" + html + "</body></html>";
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(page.getBytes("UTF-8"));
			return name;
		} catch (Exception e) {
			// On a write failure the error is logged, and "" is returned just as for empty html.
			StackTraceElement stk = new Throwable().getStackTrace()[0];
			EventLogger.logError(stk.getFileName() + ":" + stk.getLineNumber(), e.toString());
			return "";
		}
	}
}
