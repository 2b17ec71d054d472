/*
 * Robolectric tests of the settings and push settings screens. Each toggle is clicked, the stored
 * value is read back through AppSettings, and a second instance is built to check that it restores
 * that state. The tests also cover the ongoing quick-search notification that follows its toggle,
 * and logout, which returns both the settings screen and the home "mine" panel to the signed-out
 * state. There is no shared setUp; state passes between screens only through what the app stores.
 */
package com.kk.dict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.user.account.AccountManager;
import com.kk.dict.user.account.AccountPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private boolean checked(android.app.Activity activity, int id) {
		// One cast serves both the radio buttons and the toggles, since both are CompoundButtons.
		return ((CompoundButton) activity.findViewById(id)).isChecked();
	}

	@Test
	public void settingsChangeAndPersist() {
		// Declared before any screen is built, because the end of the test expects the photo entry
		// on the home screen.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// The medium font size is the starting choice.
		assertTrue(checked(setting, R.id.fontsize_radiobutton_medium_id));
		setting.findViewById(R.id.fontsize_radiobutton_big_id).performClick();
		assertEquals(app.getString(R.string.fontsize_change_big), ShadowToast.getTextOfLatestToast());
		// 种子行：常用字、存历史、不显示通知栏和手写拍照
		for (int id : new int[] {R.id.setting_commonlyallword_togglebutton_id, R.id.setting_record_history_togglebutton_id,
				R.id.setting_notification_togglebutton_id, R.id.setting_hwr_ocr_togglebutton_id}) {
			// Each click flips the toggle away from its starting state.
			setting.findViewById(id).performClick();
		}
		// Passes if any recorded broadcast has the widget update action, whichever click sent it.
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.kkdict.cidian.action.widget.update".equals(i.getAction())));

		assertEquals(3, AppSettings.getFontSize(app));
		assertEquals(2, AppSettings.getWordRange(app));
		assertFalse(AppSettings.isHistoryEnabled(app));
		assertTrue(AppSettings.isShowNotification(app));
		assertTrue(AppSettings.isHwrOcrEnabled(app));
		// A fresh instance must show exactly the stored values, which proves they were persisted
		// and not only held by the first screen.
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(checked(again, R.id.fontsize_radiobutton_big_id));
		assertTrue(checked(again, R.id.setting_commonlyallword_togglebutton_id));
		assertFalse(checked(again, R.id.setting_record_history_togglebutton_id));
		assertTrue(checked(again, R.id.setting_notification_togglebutton_id));
		assertTrue(checked(again, R.id.setting_hwr_ocr_togglebutton_id));
		// 首页出现手写和拍照入口
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertTrue(home.findViewById(R.id.main_hwr_button).isShown());
		assertTrue(home.findViewById(R.id.main_ocr_button).isShown());
	}

	@Test
	public void pushSettingsPersist() {
		// With checkActivities on, starting an activity that nothing resolves fails, so the push
		// screen must be declared in the manifest.
		shadowOf(app).checkActivities(true);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		setting.findViewById(R.id.setting_push_message_button_id).performClick();
		assertEquals(PushSettingActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		PushSettingActivity push = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
		int[] toggles = {R.id.setting_subscribe_togglebutton_id, R.id.setting_push_voice_togglebutton_id,
				R.id.setting_push_vibrate_togglebutton_id};
		for (int id : toggles) {
			// All three push toggles start on, and one click each turns them off.
			assertTrue(checked(push, id));
			push.findViewById(id).performClick();
		}
		assertFalse(AppSettings.isPushSubscribed(app));
		assertFalse(AppSettings.isPushSoundEnabled(app));
		assertFalse(AppSettings.isPushVibrateEnabled(app));
		PushSettingActivity again = Robolectric.buildActivity(PushSettingActivity.class).setup().get();
		for (int id : toggles) {
			assertFalse(checked(again, id));
		}
	}

	@Test
	public void quickSearchNotificationFollowsToggle() throws Exception {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// No notification exists before the toggle is switched on.
		assertEquals(0, shadowOf(nm).size());
		setting.findViewById(R.id.setting_notification_togglebutton_id).performClick();
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		// Marked ongoing, as the quick-search entry is meant to stay while the toggle is on.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		// Sending the notification's PendingIntent starts the activity through the application, so
		// the intent is read from the application's shadow.
		notification.contentIntent.send();
		assertEquals(SearchActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// A second click cancels the notification.
		setting.findViewById(R.id.setting_notification_togglebutton_id).performClick();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void logoutReturnsToSignedOut() {
		HomeActivityTest.storeWxAccount(app);
		// Clears the in-memory account so that HomeActivity must load the stored one.
		AccountManager.wxAccount = null;
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		home.get().findViewById(R.id.home_tab_mine).performClick();
		TextView name = home.get().findViewById(R.id.home_mine_user_name);
		assertEquals("小明", name.getText().toString());

		ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
		assertTrue(controller.get().findViewById(R.id.setting_logout_line).isShown());
		controller.get().findViewById(R.id.setting_logout_button_id).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
		// The logout line is only rechecked when the screen resumes, so the pause and resume are
		// needed before the assertion.
		controller.pause().resume();
		assertFalse(controller.get().findViewById(R.id.setting_logout_line).isShown());
		assertEquals(1, AccountPrefs.getAccountType(app));
		// 回到首页时“我的”面板换回未登录
		home.pause().resume();
		assertEquals(app.getString(R.string.home_mine_user_name_default), name.getText().toString());
	}
}
