// Stand-in for the common-lib version helper: reads an installed package's version from the system.
package com.common.lib.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppVersion {
	/** The version code, or 0 when the package is not installed. */
	public static int getVersionCode(Context context, String pkg) {
		PackageInfo info = info(context, pkg);
		return info == null ? 0 : info.versionCode;
	}

	/** The version name, or "" when the package is not installed. */
	public static String getVersion(Context context, String pkg) {
		PackageInfo info = info(context, pkg);
		return info == null || info.versionName == null ? "" : info.versionName;
	}

	private static PackageInfo info(Context context, String pkg) {
		try {
			return context.getPackageManager().getPackageInfo(pkg, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
