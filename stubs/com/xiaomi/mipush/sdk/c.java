// Stand-in for the Xiaomi push SDK's logger setup (name kept as the app calls it).
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.a.a.c.a_2;

public class c {
	public static void a(Context context, a_2 logger) {
		MiPushClient.logger = logger;
	}
}
