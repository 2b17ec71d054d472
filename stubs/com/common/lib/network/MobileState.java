// Stand-in for the common-lib network helper: asks the system whether mobile data is connected.
package com.common.lib.network;

import android.content.Context;
import android.net.ConnectivityManager;

public class MobileState {
	public static boolean isConnected(Context context) {
		return WifiState.isConnected(context, ConnectivityManager.TYPE_MOBILE);
	}
}
