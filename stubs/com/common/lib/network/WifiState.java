// Stand-in for the common-lib network helper: asks the system whether Wi-Fi is connected.
package com.common.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiState {
	public static boolean isConnected(Context context) {
		return isConnected(context, ConnectivityManager.TYPE_WIFI);
	}

	static boolean isConnected(Context context, int type) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getNetworkInfo(type);
		return info != null && info.isConnected();
	}
}
