// Stand-in for the common-lib download helper: opens a finished download with the app that views its type.
package com.lib.common.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;

public class DownloadedFileHandler {
	public static void handle(Context context, File file) {
		String name = file.getName();
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		String type = "apk".equals(ext) ? "application/vnd.android.package-archive"
				: MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (RuntimeException e) {
			Log.w("DownloadedFileHandler", "cannot open " + file, e);
		}
	}
}
