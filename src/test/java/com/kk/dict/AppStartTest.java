/*
 * Checks three things. Start-up sets the storage root and starts WorkService. Creating WorkService
 * runs its daily tasks against the replacement server. Push messages from both receivers become
 * notifications that open the named activity. The first test sends plain HTTP through the server
 * as a proxy and tunnels HTTPS through it, and it stops the server in finally even when an
 * assertion fails.
 */
package com.kk.dict;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.kk.dict.activity.DownloadActivity;
import com.kk.dict.activity.DownloadActivityTest;
import com.kk.dict.activity.OnlyReportActivity;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.cidian.provider.DictInfoProvider;
import com.kk.dict.push.UmengPushHandler;
import com.kk.dict.push.XiaomiMessageReceiver;
import com.kk.dict.service.WorkService;
import com.kk.dict.utils.AppGlobals;
import com.umeng.message.entity.UMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void startsAndRunsTheDailyTasks() throws Exception {
		// DictApplication has run: paths and the work service
		assertEquals(AppSettings.getStoragePath(app) + "/kkdict_cidian/", AppGlobals.storageRoot);
		// getNextStartedService removes the recorded start, so this check can only be made once
		// per test.
		assertEquals(WorkService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		ReplacementServer server = ReplacementServer.start(0, new File("target/server"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		DownloadActivityTest.tunnelHttps(server);
		DownloadActivityTest.setNetwork(ConnectivityManager.TYPE_WIFI);
		AppSettings.setAutoDownloadEnabled(app, false);
		try {
			Robolectric.buildService(WorkService.class).create();
			// Both stored times default to 0, so a non-zero value shows that each daily task
			// recorded a run.
			assertNotEquals(0L, app.getSharedPreferences("daily_active", 0).getLong("time", 0));
			assertNotEquals(0L, app.getSharedPreferences("daily_things", 0).getLong("time", 0));
			assertEquals(OnlyReportActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
			// the update check asks the server about every package
			DownloadActivityTest.waitFor(() -> "guhanyu".equals(DictInfoProvider.getUpdateInfo(app, "guhanyu").resName));
			assertEquals(1, DictInfoProvider.getUpdateInfo(app, "ciku").versionCode);
		} finally {
			server.stop();
		}
	}

	@Test
	public void pushMessagesBecomeNotificationsThatOpenTheNamedScreen() throws Exception {
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		UMessage umeng = new UMessage();
		umeng.custom = "{\"MessageId\":\"u1\",\"Activity\":\"" + DownloadActivity.class.getName()
				+ "\",\"Title\":\"新词库\",\"Content\":\"词库已更新\",\"from\":\"umeng\"}";
		new UmengPushHandler().dealWithCustomMessage(app, umeng);
		// Both handlers are read at notification id 1000, so cancelAll is needed before the next
		// post can be told apart.
		assertOpens(shadowOf(nm).getNotification(1000), "umeng");
		nm.cancelAll();

		String xiaomi = "{\"messageid\":\"x1\",\"activity\":\"" + DownloadActivity.class.getName()
				+ "\",\"title\":\"新词库\",\"content\":\"词库已更新\",\"from\":\"xiaomi\"}";
		new XiaomiMessageReceiver().onReceivePassThroughMessage(app, new MiPushMessage("x1", xiaomi));
		assertOpens(shadowOf(nm).getNotification(1000), "xiaomi");
		nm.cancelAll();

		// 同一条消息不再显示
		new UmengPushHandler().dealWithCustomMessage(app, umeng);
		assertEquals(0, shadowOf(nm).size());
	}

	private void assertOpens(Notification notification, String from) throws Exception {
		assertEquals("新词库", shadowOf(notification).getContentTitle());
		notification.contentIntent.send();
		// The main looper is idled after sending, so any start posted to the main thread is
		// recorded before it is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(DownloadActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(from, opened.getStringExtra("from"));
		// NEW_TASK is required because the start comes from outside an activity context.
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
