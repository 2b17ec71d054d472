// Stand-in for the Xiaomi push SDK's registration entry (name kept as the app calls it).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class d {
	public static void a(Context context, String appId, String appKey) {
		MiPushClient.registerPush(context, appId, appKey);
	}

	public static void h(Context context) {
		MiPushClient.h(context);
	}
}
