/*
 * Answers connectivity questions from the active network reported by ConnectivityManager, and
 * delegates the Wi-Fi and mobile checks to the com.common.lib state classes.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.common.lib.network.MobileState;
import com.common.lib.network.WifiState;

/**
 * 网络状态查询。
 */
public class NetworkUtils {

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isWifi(Context context) {
		return WifiState.isConnected(context);
	}

	public static boolean isMobileNetwork(Context context) {
		return MobileState.isConnected(context);
	}

	/**
	 * @return 当前网络的 ConnectivityManager.TYPE_*，无网络时为 -1
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// A network that exists but is not yet connected also gives -1, the same value as no
		// network.
		return info != null && info.isConnected() ? info.getType() : -1;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service yields null, which both callers treat as no network.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
