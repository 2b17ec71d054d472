/*
 * Drives LoginActivity under Robolectric through QQ and WeChat sign-in, choosing or skipping
 * school and grade, and through its failure paths, against a ReplacementServer that setUp starts
 * and tearDown stops for each test. startServer points the JVM's HTTP proxy at that server and
 * tunnels HTTPS through it, so account, token and avatar calls all reach it. A local broadcast
 * receiver collects every login-success intent into loginBroadcasts. Sign-in and uploads finish
 * off the test thread, so tests poll with waitFor. QQ's session and AccountManager's static
 * profile and wxAccount live for the whole process, so they are cleared before each test.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.kk.dict.cidian.R;
import com.kk.dict.user.account.AccountManager;
import com.kk.dict.user.account.AccountPrefs;
import com.kk.dict.user.account.AccountRemote;
import com.kk.dict.user.account.UserProfile;
import com.kk.dict.user.account.WxAccount;
import com.kk.dict.user.avatar.AvatarUploader;
import com.kk.dict.utils.QQLoginHelper;
import com.kk.dict.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import backend.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Filled only by the receiver registered in setUp, in arrival order, so a test can wait for
	 * its size to reach 1 or 2 and then read the intents.
	 */
	private final List<Intent> loginBroadcasts = new ArrayList<>();
	private ReplacementServer server;

	/** 替换服务器用空的数据目录（账户、头像），https 经它的隧道，信任 build 生成的证书 */
	static ReplacementServer startServer() throws Exception {
		// A fresh temp directory gives the server empty account and avatar data on every call. The
		// certificate is copied from target/server, and Files.copy throws if the build has not
		// produced it.
		File dir = Files.createTempDirectory("server").toFile();
		Files.copy(new File("target/server/server.p12").toPath(), new File(dir, "server.p12").toPath());
		// The proxy port is read back from the server rather than fixed, so the settings below
		// always follow the instance that was actually started.
		ReplacementServer server = ReplacementServer.start(0, dir);
		// http.proxyHost and http.proxyPort are JVM-wide system properties, so plain HTTP from the
		// app goes to this server too. They stay set after the test ends.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		DownloadActivityTest.tunnelHttps(server);
		// The network is reported as Wi-Fi so sign-in goes ahead; noNetworkKeepsTheScreen
		// overrides this with -1 afterwards.
		DownloadActivityTest.setNetwork(ConnectivityManager.TYPE_WIFI);
		// 上一个测试登录过的账户
		AccountManager.profile = null;
		AccountManager.wxAccount = null;
		return server;
	}

	/** 在滚轮上拖过 rows 行（正数向上拖，出现后面的项） */
	static void drag(View wheel, int rows) {
		// One wheel row is taken as twice the 16sp text size in pixels. If that dimension were 32
		// px, a row would be 64 px, and rows = 2 would move the finger from y = 200 to 200 − 128 −
		// 1 = 71, one pixel past the exact distance.
		float rowHeight = 2 * RuntimeEnvironment.getApplication().getResources().getDimensionPixelSize(R.dimen.text_size_16sp);
		long t = SystemClock.uptimeMillis();
		// Down, move and up share one timestamp and x = 10. Only the y distance carries the drag.
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 200, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 200 - rows * rowHeight - 1, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 200 - rows * rowHeight - 1, 0));
	}

	@Before
	public void setUp() throws Exception {
		server = startServer();
		// QQ 的会话在同一进程的各测试间留着
		new QQLoginHelper(app).logout();
		// Registered before any activity is built, so a broadcast sent during the test is never
		// missed. The filter admits only the login-success action.
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				loginBroadcasts.add(intent);
			}
		}, new IntentFilter("com.kk.dict.cidian.action.broadcast_login_success"));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private LoginActivity start() {
		// setup() takes the activity through create, start, resume and visible, so findViewById
		// returns laid-out views right away.
		return Robolectric.buildActivity(LoginActivity.class, new Intent(app, LoginActivity.class)).setup().get();
	}

	/** QQ 登录，到学校面板 */
	private LoginActivity signInWithQq() {
		LoginActivity activity = start();
		activity.findViewById(R.id.login_qq).performClick();
		// The school-type panel appears only once the QQ sign-in has come back, so waiting for it
		// marks the end of the network step. The loading view must already be hidden by then.
		waitFor(() -> activity.findViewById(R.id.login_school_type).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, activity.findViewById(R.id.login_longining).getVisibility());
		return activity;
	}

	@Test
	public void qqSignInWithSchoolAndGrade() {
		LoginActivity activity = signInWithQq();
		// Picking primary school must show the grade list before the wheel can be dragged.
		// school_big_button in the WeChat test finishes straight away instead.
		activity.findViewById(R.id.school_small_button).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.login_grade_list_line).getVisibility());
		// After a two-row drag, the assertions below expect 三年级 to be saved as the grade.
		drag(activity.findViewById(R.id.whell_view), 2);
		activity.findViewById(R.id.login_selete_grade_ok_button).performClick();
		// The activity is already finishing when OK returns. The broadcast and upload arrive
		// later, so both are waited for.
		assertTrue(activity.isFinishing());
		waitFor(() -> loginBroadcasts.size() == 1);
		// The success flag travels in the param_login_result extra, which is read with false as
		// its default.
		assertTrue(loginBroadcasts.get(0).getBooleanExtra("param_login_result", false));

		// 头像传到 CDN，资料连同新头像地址上传到账户服务器
		waitFor(() -> AccountPrefs.isUploadSuccess(app, "qq_stand_in"));
		String avatar = AvatarUploader.getInstance().getAvatarUrl("qq_stand_in");
		UserProfile remote = AccountRemote.getInstance().fetchUserProfile("qq_stand_in");
		// The four fields are joined into one string so a single failure shows all of them.
		// portraitUrl must be the uploader's address, not the picture QQ supplied.
		assertEquals("QQ用户|小学|三年级|" + avatar, remote.nickName + "|" + remote.studyMajor + "|" + remote.studyMinor + "|" + remote.portraitUrl);

		// 下次启动时“我的”面板的账户头读到的资料
		AccountManager.profile = null;
		// Account type 1 marks a QQ account; the WeChat test expects 2.
		assertEquals(1, AccountPrefs.getAccountType(app));
		UserProfile profile = AccountManager.getInstance().getProfile(app);
		// With the static profile cleared, getProfile rebuilds it from stored data. getStudyText
		// joins major and minor with no separator (小学 + 三年级). The area and sex were never set by
		// the test, so they come from the sign-in data.
		assertEquals("qq_stand_in|QQ用户|小学三年级|广东深圳", profile.uid + "|" + profile.nickName + "|" + profile.getStudyText() + "|" + profile.getAreaText());
		assertEquals(UserProfile.SEX_MALE, profile.sex);
	}

	@Test
	public void skippingTheSchoolStepStillSignsIn() {
		LoginActivity activity = signInWithQq();
		activity.findViewById(R.id.login_skip).performClick();
		assertTrue(activity.isFinishing());
		waitFor(() -> loginBroadcasts.size() == 1);
		waitFor(() -> AccountPrefs.isUploadSuccess(app, "qq_stand_in"));
		AccountManager.profile = null;
		UserProfile profile = AccountManager.getInstance().getProfile(app);
		// The expected string ends with "|", because skipping the school step leaves getStudyText
		// empty.
		assertEquals("qq_stand_in|QQ用户|", profile.uid + "|" + profile.nickName + "|" + profile.getStudyText());
	}

	/** 服务器上没有、本地记着学校的 QQ 用户：资料连同学校存下；下次登录读本地资料，也发登录成功的广播 */
	@Test
	public void aStoredSchoolIsKeptAndTheNextQqSignInIsAnnounced() {
		// Stores a study major in a preference file named by the uid, which loadProfile reads
		// below. Because of it, the first sign-in skips the school panel and finishes without any
		// further input.
		app.getSharedPreferences("qq_stand_in", 0).edit().putString(UserProfile.KEY_STUDY_MAJOR, "大学").commit();
		LoginActivity activity = start();
		activity.findViewById(R.id.login_qq).performClick();
		waitFor(() -> loginBroadcasts.size() == 1);
		assertTrue(activity.isFinishing());
		UserProfile stored = AccountPrefs.loadProfile(app, "qq_stand_in");
		assertEquals("QQ用户|大学", stored.nickName + "|" + stored.studyMajor);

		LoginActivity again = start();
		again.findViewById(R.id.login_qq).performClick();
		// On the second sign-in the activity is finishing as soon as the click returns, yet the
		// broadcast still follows, taking the count to 2.
		assertTrue(again.isFinishing());
		waitFor(() -> loginBroadcasts.size() == 2);
	}

	@Test
	public void weChatSignInThroughEntryActivity() {
		// Registering a package named com.tencent.mm is what makes the app treat WeChat as
		// installed. weChatNotInstalled leaves it out.
		shadowOf(app.getPackageManager()).installPackage(weChat());
		LoginActivity activity = start();
		activity.findViewById(R.id.login_wein).performClick();
		// 微信（替身）带着授权码回到 <包名>.wxapi.WXEntryActivity
		Intent back = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.kk.dict.cidian.wxapi.WXEntryActivity", back.getComponent().getClassName());
		// Building WXEntryActivity from the returned intent hands over the authorization code. The
		// entry activity must finish itself at once.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, back).setup().get().isFinishing());

		waitFor(() -> activity.findViewById(R.id.login_school_type).getVisibility() == View.VISIBLE);
		assertEquals(2, AccountPrefs.getAccountType(app));
		// The stored open id equals the code string that came back.
		assertEquals("wx_stand_in_code", AccountPrefs.getWxOpenId(app));
		activity.findViewById(R.id.school_big_button).performClick();
		assertTrue(activity.isFinishing());
		waitFor(() -> loginBroadcasts.size() == 1);

		String avatar = AvatarUploader.getInstance().getAvatarUrl("wx_stand_in_code");
		// 账户（连同学校和 CDN 上的头像）存到本地并上传
		waitFor(() -> {
			WxAccount remote = AccountRemote.getInstance().fetchWxAccount("wx_stand_in_code");
			WxAccount stored = AccountPrefs.loadWxAccount(app, "wx_stand_in_code");
			return remote != null && "大学".equals(remote.studyMajor) && avatar.equals(remote.headImgUrl)
					&& "大学".equals(stored.studyMajor) && avatar.equals(stored.headImgUrl);
		});
		// The nickname is 微信用户 followed by the open id.
		assertEquals("微信用户wx_stand_in_code", AccountPrefs.loadWxAccount(app, "wx_stand_in_code").nickName);
	}

	@Test
	public void weChatSignInFailsWhenTheTokenServerIsDown() {
		shadowOf(app.getPackageManager()).installPackage(weChat());
		// Set after startServer, so it overrides the HTTPS tunnel for this test only. Port 1 makes
		// the token exchange fail to connect.
		System.setProperty("https.proxyPort", "1");
		LoginActivity activity = start();
		activity.findViewById(R.id.login_wein).performClick();
		Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		waitFor(activity::isFinishing);
		assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		// After the failure no open id is stored.
		assertEquals("", AccountPrefs.getWxOpenId(app));
	}

	@Test
	public void weChatNotInstalled() {
		LoginActivity activity = start();
		activity.findViewById(R.id.login_wein).performClick();
		// Without WeChat the failure happens synchronously inside the click: a toast, a finishing
		// activity and no started activity.
		assertEquals(app.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void noNetworkKeepsTheScreen() {
		// -1 reports no connection. The QQ click must then only show a toast, keeping the screen
		// open and the sign-in prompt hidden.
		DownloadActivityTest.setNetwork(-1);
		LoginActivity activity = start();
		activity.findViewById(R.id.login_qq).performClick();
		assertEquals(app.getString(R.string.login_network_null), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertEquals(View.GONE, activity.findViewById(R.id.login_logining_prompt_line).getVisibility());
	}

	private static PackageInfo weChat() {
		// Only packageName is filled in, which is all the installed-package check needs.
		PackageInfo info = new PackageInfo();
		info.packageName = "com.tencent.mm";
		return info;
	}
}
