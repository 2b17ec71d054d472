// Stand-in for the ad SDK: shows no ads; no network.
package com.cyrirex.zidian.ui.view;

import android.content.Context;

public class AdManager {
	public static void init(Context context, String appKey, String channel) {
	}

	public static void delayShow(Context context) {
	}
}
