/*
 * Drives the account screen for a user logged in through the stored qq_login openid with a saved
 * profile, against the server from LoginActivityTest. The first test edits the nickname, sex,
 * grade and area through their pickers, then checks that leaving uploads the profile and that the
 * remote returns it in its split form. The second checks that confirming an unchanged area and
 * going back uploads nothing. setUp builds a fresh activity for each test, and tearDown stops the
 * server.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static com.kk.dict.activity.LoginActivityTest.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.user.account.AccountPrefs;
import com.kk.dict.user.account.AccountRemote;
import com.kk.dict.user.account.UserProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ReplacementServer server;
	private ActivityController<AccountInfoActivity> controller;
	private AccountInfoActivity activity;

	@Before
	public void setUp() throws Exception {
		server = LoginActivityTest.startServer();
		// 已用 QQ 登录的账户
		app.getSharedPreferences("qq_login", 0).edit().putString("openid", "qq_editor").commit();
		AccountPrefs.setAccountType(app, 1);
		UserProfile stored = new UserProfile();
		// The uid matches the stored openid, so the upload flag and loadProfile can later be
		// looked up by qq_editor.
		stored.uid = "qq_editor";
		stored.nickName = "小明";
		stored.portraitUrl = "http://q.qlogo.cn/qqapp/1/qq_editor/100";
		stored.sex = UserProfile.SEX_MALE;
		stored.studyMajor = "小学";
		stored.studyMinor = "一年级";
		stored.areaProvince = "北京";
		stored.areaCity = "海淀";
		AccountPrefs.saveProfile(app, stored);
		// setup runs the activity through resume, so its fields are filled from the saved profile
		// before any test reads them.
		controller = Robolectric.buildActivity(AccountInfoActivity.class, new Intent(app, AccountInfoActivity.class)).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void editedProfileIsUploadedOnLeaving() {
		// The grade text joins studyMajor and studyMinor, and the area text joins province and
		// city, with no separator; SEX_MALE shows as a label.
		assertEquals("小明|男|小学一年级|北京海淀", text(R.id.user_info_nick_name_text) + "|" + text(R.id.user_info_sex_text)
				+ "|" + text(R.id.user_info_grade_text) + "|" + text(R.id.user_info_area_text));

		activity.findViewById(R.id.user_info_nick_name).performClick();
		EditNicknameActivity editor = Robolectric.buildActivity(EditNicknameActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals("小明", ((EditText) editor.findViewById(R.id.edit_nickname_text)).getText().toString());
		((EditText) editor.findViewById(R.id.edit_nickname_text)).setText("小红");
		editor.findViewById(R.id.edit_nickname_save).performClick();
		assertTrue(editor.isFinishing());
		// Pause and resume stand in for returning from the editor before the new name is checked.
		controller.pause().resume();
		assertEquals("小红", text(R.id.user_info_nick_name_text));

		activity.findViewById(R.id.user_info_sex).performClick();
		Dialog sexPicker = ShadowDialog.getLatestDialog();
		// The picker opens with the stored sex already selected.
		assertTrue(sexPicker.findViewById(R.id.sex_picker_male).isSelected());
		sexPicker.findViewById(R.id.sex_picker_female).performClick();
		assertEquals("女", text(R.id.user_info_sex_text));

		activity.findViewById(R.id.user_info_grade).performClick();
		// The middle-school button switches the wheel to that stage's grades before one item is
		// dragged.
		activity.findViewById(R.id.user_info_school_meddle_button).performClick();
		drag(activity.findViewById(R.id.user_info_whell_view), 1);
		activity.findViewById(R.id.user_info_selete_grade_ok_button).performClick();
		assertEquals("初中二年级", text(R.id.user_info_grade_text));

		// 北京 → 上海 → 广东，城市表随之换成广东的，再选第二个
		activity.findViewById(R.id.user_info_area).performClick();
		drag(activity.findViewById(R.id.user_info_province_whell_view), 2);
		drag(activity.findViewById(R.id.user_info_city_whell_view), 1);
		activity.findViewById(R.id.user_info_selete_area_ok_button).performClick();
		assertEquals("广东深圳", text(R.id.user_info_area_text));

		activity.findViewById(R.id.user_info_back).performClick();
		assertTrue(activity.isFinishing());
		// The upload finishes asynchronously, so the test polls the per-uid success flag before
		// fetching from the server.
		waitFor(() -> AccountPrefs.isUploadSuccess(app, "qq_editor"));
		UserProfile remote = AccountRemote.getInstance().fetchUserProfile("qq_editor");
		// The remote keeps sex as a number, 2 after picking female, and keeps major, minor,
		// province and city as separate fields.
		assertEquals("小红|2|初中|二年级|广东|深圳", remote.nickName + "|" + remote.sex + "|" + remote.studyMajor + "|"
				+ remote.studyMinor + "|" + remote.areaProvince + "|" + remote.areaCity);
		assertEquals("小红", AccountPrefs.loadProfile(app, "qq_editor").nickName);
	}

	@Test
	public void leavingUnchangedUploadsNothing() {
		activity.findViewById(R.id.user_info_area).performClick();
		// Confirming without moving the wheels keeps 北京海淀, so the profile counts as unchanged.
		activity.findViewById(R.id.user_info_selete_area_ok_button).performClick();
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertFalse(AccountPrefs.isUploadSuccess(app, "qq_editor"));
		// Null shows the server holds no profile for this uid, so no upload reached it.
		assertNull(AccountRemote.getInstance().fetchUserProfile("qq_editor"));
	}
}
