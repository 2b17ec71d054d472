/*
 * Sets up process-wide state when the application starts. Debug detection runs first because the
 * crash handler and later checks depend on it. Global context, storage root and version info are
 * then filled in, followed by the cipher context, event logging, the background work service and
 * the quick-search notification. Finally it wires up Umeng and Xiaomi push and restores the
 * signed-in user. The order matters: initPaths installs an empty profile that initUserData later
 * inspects and may replace.
 */
package com.kk.dict;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.kk.dict.analytics.CrashReporter;
import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.push.PushClickHandler;
import com.kk.dict.push.UmengPushHandler;
import com.kk.dict.service.QuickSearchNotifier;
import com.kk.dict.service.WorkService;
import com.kk.dict.user.account.AccountManager;
import com.kk.dict.user.account.AccountPrefs;
import com.kk.dict.user.account.UserProfile;
import com.kk.dict.utils.AppGlobals;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.QQLoginHelper;
import com.kk.dict.utils.StringCipher;
import com.kk.dict.utils.WechatLogin;
import com.umeng.message.PushAgent;

public class DictApplication extends Application {

	// 小米推送接入
	private static final String XIAOMI_APP_ID = "YOUR_XIAOMI_APP_ID";
	private static final String XIAOMI_APP_KEY = "YOUR_XIAOMI_APP_KEY";

	@Override
	public void onCreate() {
		super.onCreate();

		// 判断应用是否可调试
		DebugUtils.initDebuggable(this);
		// Runs after initDebuggable so that isDebuggable reflects this build.
		initDebug();

		initPaths();

		// 如果可调试则启用异常捕捉
		if (DebugUtils.isDebuggable()) {
			// The existing default handler is captured and handed to the reporter before the
			// reporter replaces it process-wide.
			Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
			CrashReporter reporter = new CrashReporter(this, previousHandler);
			Thread.setDefaultUncaughtExceptionHandler(reporter);
		}

		StringCipher.setContext(this);
		EventLogger.init(this);

		startWorkService();
		QuickSearchNotifier.update(this);

		initPush();
		initXiaomiPush();
		initUserData();
	}

	private void initDebug() {
		if (DebugUtils.isDebuggable()) {
		}
	}

	private void initPaths() {
		AppGlobals.appContext = this;
		// The path is the configured storage path plus a fixed folder, e.g. "/sdcard" becomes
		// "/sdcard/kkdict_cidian/".
		AppGlobals.storageRoot = AppSettings.getStoragePath(this) + "/kkdict_cidian/";
		PackageInfo info = null;
		try {
			info = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		AppGlobals.appVersion = info.versionName;
		AppGlobals.buildNumber = info.versionCode;
		// A blank profile is installed here, so initDefaultUser later sees an empty uid unless a
		// profile is loaded.
		AccountManager.getInstance().setProfile(new UserProfile());
	}

	private void startWorkService() {
		Intent intent = new Intent(this, WorkService.class);
		startService(intent);
	}

	private void initPush() {
		UmengPushHandler messageHandler = new UmengPushHandler();
		PushClickHandler clickHandler = new PushClickHandler();

		PushAgent pushAgent = PushAgent.getInstance(this);
		pushAgent.enable();
		pushAgent.setMessageHandler(messageHandler);
		pushAgent.setNotificationClickHandler(clickHandler);
	}

	/**
	 * 初始化小米推送。
	 */
	private void initXiaomiPush() {
		// The registration branch runs only in the main process; secondary processes skip straight
		// to the logger setup below.
		if (AppHelper.isMainProcess(this)) {
			// The call with the app ID and key happens only on MIUI when the user is subscribed to
			// push; every other main-process start takes the else branch.
			if (AppHelper.isMiui() && AppSettings.isPushSubscribed(this)) {
				com.xiaomi.mipush.sdk.d.a(this, XIAOMI_APP_ID, XIAOMI_APP_KEY);
			} else {
				com.xiaomi.mipush.sdk.d.h(this);
			}
		}
		// Runs in every process, giving the push SDK a PushLogger bound to this application.
		com.xiaomi.mipush.sdk.c.a(this, new PushLogger(this));
	}

	private void initUserData() {
		// A stored account type equal to the default goes through the QQ open-ID path, and any
		// other type is restored through the WeChat login.
		if (AccountPrefs.getAccountType(this) == UserProfile.TYPE_DEFAULT) {
			initDefaultUser();
		} else {
			WechatLogin.getInstance().restoreLogin(this);
		}
	}

	/**
	 * Kept as a field so the helper outlives initDefaultUser.
	 */
	private QQLoginHelper accountHelper;

	private void initDefaultUser() {
		// Proceeds only while the current profile has no uid, for example the blank one installed
		// by initPaths.
		if (TextUtils.isEmpty(AccountManager.getInstance().getProfile(getApplicationContext()).uid)) {
			accountHelper = new QQLoginHelper(getApplicationContext());
			final String openId = accountHelper.getOpenId();
			if (!TextUtils.isEmpty(openId)) {
				// The profile is loaded by open ID, and the avatar step below runs only if that
				// profile carries a uid.
				AccountManager.getInstance().setProfile(AccountPrefs.loadProfile(this, openId));
				if (!TextUtils.isEmpty(AccountManager.getInstance().getProfile(getApplicationContext()).uid)) {
					AccountManager.getInstance().setProfile(AccountPrefs.loadProfile(this, openId));
					// The avatar is uploaded only when no upload-success flag is stored for this
					// uid, so it is not repeated on later starts.
					if (!AccountPrefs.isWxUploadSuccess(this,
							AccountManager.getInstance().getProfile(getApplicationContext()).uid)) {
						AccountPrefs.uploadAvatar(this, AccountManager.getInstance().getProfile(getApplicationContext()));
					}
				}
			}
		}
	}

}
