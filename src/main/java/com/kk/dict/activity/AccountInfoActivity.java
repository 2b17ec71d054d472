/*
 * Shows and edits the signed-in user's nickname, portrait, sex, school grade and area, for either
 * a UserProfile (account type 1) or a WxAccount (any other type). onCreate snapshots the account
 * into profileCopy or wxAccountCopy. onResume fills the labels from the live account held by
 * AccountManager, and each picker writes its choice straight into that live object. Grade and area
 * are chosen in overlay panels built from WheelView instances backed by StringWheelAdapter, and
 * ProvinceChangeListener keeps the city list in step with the province wheel. On back, the live
 * object is compared with the snapshot and is saved and sent on only if one of six fields differs.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.user.account.AccountManager;
import com.kk.dict.user.account.AccountPrefs;
import com.kk.dict.user.account.UserProfile;
import com.kk.dict.user.account.WxAccount;
import com.kk.dict.utils.AreaDataHelper;
import com.kk.dict.utils.WechatLogin;
import com.kk.dict.view.SexPickerDialog;
import com.kk.dict.view.WheelView;
import com.kk.dict.volley.VolleyImageManager;

import java.util.LinkedList;
import java.util.List;

public class AccountInfoActivity extends BaseActivity implements
		View.OnClickListener, SexPickerDialog.SexPickerListener {
	public final static String ACCOUNT_INFO = "account_info";

	private int loginType;// 登录类型，1为普通账户，其他为微信账户
	private Resources resources;
	private RelativeLayout titleLine;
	private Button backButton;// 返回
	private ImageView portraitView;
	private LinearLayout nickNameLayout, sexLayout, gradeLayout, areaLayout;
	private TextView nickNameText, sexText, gradeText, areaText;
	/**
	 * schoolTypeLayout is the first grade panel (kind of school), gradeListLine the second (grade
	 * within it), and selectAreaLine the province and city panel; onClick only toggles their
	 * visibility, and the grade list is shown while the school panel stays visible.
	 */
	private RelativeLayout schoolTypeLayout, selectAreaLine;
	private TextView skipButton, smallSchoolButton, middleSchoolButton,
			highSchoolButton, bigSchoolButton, otherSchoolButton;
	private TextView gradeCancelButton, gradeOkButton;
	private RelativeLayout gradeListLine;
	private TextView areaCancelButton, areaOkButton;

	private WheelView gradeWheel;
	/**
	 * Each list is held by reference by its adapter, so clearing and refilling it changes what the
	 * wheel shows; every refill below is followed by setAdapter on the matching wheel.
	 */
	private List<String> gradeItems;
	private StringWheelAdapter gradeAdapter;

	private WheelView provinceWheel;
	private List<String> provinceItems;
	private StringWheelAdapter provinceAdapter;

	private WheelView cityWheel;
	private List<String> cityItems;
	private StringWheelAdapter cityAdapter;

	// 地区数据
	private AreaDataHelper areaHelper;

	/**
	 * Snapshot taken in onCreate for the change check on back; only the one matching loginType is
	 * set, the other stays null.
	 */
	private UserProfile profileCopy;
	private WxAccount wxAccountCopy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_info);
		loginType = AccountPrefs.getAccountType(this);
		resources = getResources();
		titleLine = (RelativeLayout) findViewById(R.id.account_info_title_line);
		backButton = (Button) findViewById(R.id.user_info_back);
		nickNameLayout = (LinearLayout) findViewById(R.id.user_info_nick_name);
		portraitView = (ImageView) findViewById(R.id.user_info_portrait);
		sexLayout = (LinearLayout) findViewById(R.id.user_info_sex);
		gradeLayout = (LinearLayout) findViewById(R.id.user_info_grade);
		areaLayout = (LinearLayout) findViewById(R.id.user_info_area);
		nickNameText = (TextView) findViewById(R.id.user_info_nick_name_text);
		sexText = (TextView) findViewById(R.id.user_info_sex_text);
		gradeText = (TextView) findViewById(R.id.user_info_grade_text);
		areaText = (TextView) findViewById(R.id.user_info_area_text);
		schoolTypeLayout = (RelativeLayout) findViewById(R.id.user_info_school_type);
		skipButton = (TextView) findViewById(R.id.user_info_skip);
		smallSchoolButton = (TextView) findViewById(R.id.user_info_school_small_button);
		middleSchoolButton = (TextView) findViewById(R.id.user_info_school_meddle_button);
		highSchoolButton = (TextView) findViewById(R.id.user_info_school_high_button);
		bigSchoolButton = (TextView) findViewById(R.id.user_info_school_big_button);
		otherSchoolButton = (TextView) findViewById(R.id.user_info_school_other_button);
		gradeListLine = (RelativeLayout) findViewById(R.id.user_info_grade_list_line);
		gradeCancelButton = (TextView) findViewById(R.id.user_info_selete_grade_cancel_button);
		gradeOkButton = (TextView) findViewById(R.id.user_info_selete_grade_ok_button);
		gradeWheel = (WheelView) findViewById(R.id.user_info_whell_view);
		selectAreaLine = (RelativeLayout) findViewById(R.id.user_info_select_area_line);
		provinceWheel = (WheelView) findViewById(R.id.user_info_province_whell_view);
		cityWheel = (WheelView) findViewById(R.id.user_info_city_whell_view);
		areaCancelButton = (TextView) findViewById(R.id.user_info_selete_area_cancel_button);
		areaOkButton = (TextView) findViewById(R.id.user_info_selete_area_ok_button);

		gradeItems = new LinkedList<String>();
		provinceItems = new LinkedList<String>();
		cityItems = new LinkedList<String>();
		gradeAdapter = new StringWheelAdapter(gradeItems);
		provinceAdapter = new StringWheelAdapter(provinceItems);
		cityAdapter = new StringWheelAdapter(cityItems);

		gradeWheel.textSize = getResources().getDimensionPixelSize(
				R.dimen.text_size_16sp);
		provinceWheel.textSize = getResources().getDimensionPixelSize(
				R.dimen.text_size_16sp);
		cityWheel.textSize = getResources().getDimensionPixelSize(
				R.dimen.text_size_16sp);

		nickNameLayout.setOnClickListener(this);
		sexLayout.setOnClickListener(this);
		gradeLayout.setOnClickListener(this);
		areaLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);

		skipButton.setOnClickListener(this);
		smallSchoolButton.setOnClickListener(this);
		middleSchoolButton.setOnClickListener(this);
		highSchoolButton.setOnClickListener(this);
		bigSchoolButton.setOnClickListener(this);
		otherSchoolButton.setOnClickListener(this);

		gradeCancelButton.setOnClickListener(this);
		gradeOkButton.setOnClickListener(this);

		areaCancelButton.setOnClickListener(this);
		areaOkButton.setOnClickListener(this);

		// Only the province wheel has a listener; city and grade are read from their wheels'
		// current items when OK is pressed.
		provinceWheel.addChangingListener(new ProvinceChangeListener());

		areaHelper = new AreaDataHelper();

		// The copy must be a separate object: the handlers edit the live account in place, so
		// comparing the live object with itself would never show a change.
		if (loginType == 1) {
			profileCopy = copyProfile(AccountManager.getInstance().getProfile(this));
		} else {
			wxAccountCopy = copyWxAccount(AccountManager.getInstance()
					.getWxAccount(this));
		}
	}

	@Override
	protected void onResume() {
		// Labels are refilled on every resume, so a nickname changed in EditNicknameActivity shows
		// on return; each value is read anew through AccountManager.
		if (loginType == 1) {
			String portraitUrl = AccountManager.getInstance().getProfile(this).portraitUrl;
			VolleyImageManager.getInstance(this).displayImage(portraitUrl, portraitView,
					R.drawable.home_mine_default_head_portrait);
			nickNameText.setText(AccountManager.getInstance().getProfile(this).nickName);
			sexText.setText(AccountManager.getInstance()
					.getProfile(this).getSexText(this));
			gradeText.setText(AccountManager.getInstance()
					.getProfile(this).getStudyText());
			areaText.setText(AccountManager.getInstance()
					.getProfile(this).getAreaText());
		} else {
			String headImgUrl = AccountManager.getInstance()
					.getWxAccount(this).headImgUrl;
			VolleyImageManager.getInstance(this).displayImage(headImgUrl, portraitView,
					R.drawable.home_mine_default_head_portrait);
			nickNameText.setText(AccountManager.getInstance()
					.getWxAccount(this).nickName);
			sexText.setText(AccountManager.getInstance()
					.getWxAccount(this).getSexText(this));
			gradeText.setText(AccountManager.getInstance()
					.getWxAccount(this).getSchoolText(this));
			areaText.setText(AccountManager.getInstance()
					.getWxAccount(this).getAreaText());
		}
		// Stored before super.onResume because BaseActivity.onResume applies the stored status bar
		// mode.
		super.setStatusBarDark(false);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}


	@Override
	public void onClick(View v) {
		// Each branch handles one view; the grade and area flows run as steps across several
		// clicks on the panels' buttons.
		if (v.equals(nickNameLayout)) {
			Intent intent = new Intent(this, EditNicknameActivity.class);
			startActivity(intent);
		} else if (v.equals(sexLayout)) {
			// The dialog opens on the current sex; the choice comes back through onSexSelected.
			SexPickerDialog dialog = new SexPickerDialog(this);
			if (loginType == 1) {
				dialog.setSex(AccountManager.getInstance()
						.getProfile(this).sex);
			} else {
				dialog.setSex(AccountManager.getInstance()
						.getWxAccount(this).sex);
			}
			dialog.show(this);
		} else if (v.equals(gradeLayout)) {
			// Step one of the grade flow: the title bar is hidden and the school-kind panel shown.
			titleLine.setVisibility(View.GONE);
			schoolTypeLayout.setVisibility(View.VISIBLE);
		} else if (v.equals(areaLayout)) {
			selectAreaLine.setVisibility(View.VISIBLE);

			// Provinces are loaded before setAdapter, and the saved province is looked up in the
			// fresh list; cities are then loaded for that same index, so both wheels open on the
			// saved area.
			areaHelper.loadProvinces(resources, provinceItems);
			provinceWheel.setAdapter(provinceAdapter);
			int provinceIndex;
			if (loginType == 1) {
				provinceIndex = areaHelper.indexOf(
						AccountManager.getInstance().getProfile(this).areaProvince,
						provinceItems);
			} else {
				provinceIndex = areaHelper.indexOf(
						AccountManager.getInstance().getWxAccount(this).province,
						provinceItems);
			}
			provinceWheel.setCurrentItem(provinceIndex);
			areaHelper.loadCities(resources, provinceIndex, cityItems);
			cityWheel.setAdapter(cityAdapter);
			if (loginType == 1) {
				cityWheel.setCurrentItem(areaHelper
						.indexOf(
								AccountManager.getInstance().getProfile(this).areaCity,
								cityItems));
			} else {
				cityWheel.setCurrentItem(areaHelper
						.indexOf(
								AccountManager.getInstance().getWxAccount(this).city,
								cityItems));
			}
		} else if (v.equals(backButton)) {
			onBackPressed();
		} else if (v.equals(skipButton)) {
			// Skip closes the school-kind panel without touching the account.
			titleLine.setVisibility(View.VISIBLE);
			schoolTypeLayout.setVisibility(View.GONE);
		} else if (v.equals(smallSchoolButton)) {
			// Primary, middle and high school set studyMajor now and open the grade wheel;
			// studyMinor is set only when a grade is confirmed. Primary gets six grades, middle
			// and high three, and the wheel starts on the first.
			if (loginType == 1) {
				AccountManager.getInstance()
						.getProfile(this).studyMajor = resources
						.getString(R.string.small_school);
			} else {
				AccountManager.getInstance()
						.getWxAccount(this).studyMajor = resources
						.getString(R.string.small_school);
			}
			gradeListLine.setVisibility(View.VISIBLE);
			gradeItems.clear();
			gradeItems.add(resources.getString(R.string.grade1));
			gradeItems.add(resources.getString(R.string.grade2));
			gradeItems.add(resources.getString(R.string.grade3));
			gradeItems.add(resources.getString(R.string.grade4));
			gradeItems.add(resources.getString(R.string.grade5));
			gradeItems.add(resources.getString(R.string.grade6));
			gradeWheel.setAdapter(gradeAdapter);
			gradeWheel.setCurrentItem(0);
		} else if (v.equals(middleSchoolButton)) {
			if (loginType == 1) {
				AccountManager.getInstance()
						.getProfile(this).studyMajor = resources
						.getString(R.string.meddle_school);
			} else {
				AccountManager.getInstance()
						.getWxAccount(this).studyMajor = resources
						.getString(R.string.meddle_school);
			}
			gradeListLine.setVisibility(View.VISIBLE);
			gradeItems.clear();
			gradeItems.add(resources.getString(R.string.grade1));
			gradeItems.add(resources.getString(R.string.grade2));
			gradeItems.add(resources.getString(R.string.grade3));
			gradeWheel.setAdapter(gradeAdapter);
			gradeWheel.setCurrentItem(0);
		} else if (v.equals(highSchoolButton)) {
			if (loginType == 1) {
				AccountManager.getInstance()
						.getProfile(this).studyMajor = resources
						.getString(R.string.high_school);
			} else {
				AccountManager.getInstance()
						.getWxAccount(this).studyMajor = resources
						.getString(R.string.high_school);
			}
			gradeListLine.setVisibility(View.VISIBLE);
			gradeItems.clear();
			gradeItems.add(resources.getString(R.string.grade1));
			gradeItems.add(resources.getString(R.string.grade2));
			gradeItems.add(resources.getString(R.string.grade3));
			gradeWheel.setAdapter(gradeAdapter);
			gradeWheel.setCurrentItem(0);
		} else if (v.equals(bigSchoolButton)) {
			// University and other schools have no grade wheel: studyMinor is cleared to an empty
			// string and the panel closes at once.
			if (loginType == 1) {
				AccountManager.getInstance()
						.getProfile(this).studyMajor = getResources().getString(
						R.string.big_school);
				AccountManager.getInstance().getProfile(this).studyMinor = "";
				gradeText.setText(AccountManager.getInstance()
						.getProfile(this).getStudyText());
			} else {
				AccountManager.getInstance()
						.getWxAccount(this).studyMajor = getResources().getString(
						R.string.big_school);
				gradeText.setText(AccountManager.getInstance()
						.getWxAccount(this).getSchoolText(this));
				AccountManager.getInstance()
						.getWxAccount(this).studyMinor = "";
			}
			titleLine.setVisibility(View.VISIBLE);
			schoolTypeLayout.setVisibility(View.GONE);
		} else if (v.equals(otherSchoolButton)) {
			if (loginType == 1) {
				AccountManager.getInstance()
						.getProfile(this).studyMajor = getResources().getString(
						R.string.other_school);
				AccountManager.getInstance().getProfile(this).studyMinor = "";
				gradeText.setText(AccountManager.getInstance()
						.getProfile(this).getStudyText());
			} else {
				AccountManager.getInstance()
						.getWxAccount(this).studyMajor = getResources().getString(
						R.string.other_school);
				gradeText.setText(AccountManager.getInstance()
						.getWxAccount(this).getSchoolText(this));
				AccountManager.getInstance()
						.getWxAccount(this).studyMinor = "";
			}
			titleLine.setVisibility(View.VISIBLE);
			schoolTypeLayout.setVisibility(View.GONE);
		} else if (v.equals(gradeCancelButton)) {
			// Cancel only hides the grade list; the school-kind panel stays open and the
			// studyMajor set a step earlier is kept.
			gradeListLine.setVisibility(View.GONE);
		} else if (v.equals(gradeOkButton)) {
			// The grade is taken from gradeItems at the wheel's current index, e.g. the last of
			// three middle-school grades is index 2; then all grade panels close and the title
			// returns.
			if (loginType == 1) {
				AccountManager.getInstance()
						.getProfile(this).studyMinor = gradeItems.get(gradeWheel
						.getCurrentItem());
				gradeText.setText(AccountManager.getInstance()
						.getProfile(this).getStudyText());
			} else {
				AccountManager.getInstance()
						.getWxAccount(this).studyMinor = gradeItems.get(gradeWheel
						.getCurrentItem());
				gradeText.setText(AccountManager.getInstance()
						.getWxAccount(this).getSchoolText(this));
			}
			titleLine.setVisibility(View.VISIBLE);
			gradeListLine.setVisibility(View.GONE);
			schoolTypeLayout.setVisibility(View.GONE);
		} else if (v.equals(areaCancelButton)) {
			// Cancel leaves the account's area unchanged.
			selectAreaLine.setVisibility(View.GONE);
		} else if (v.equals(areaOkButton)) {
			// Both values are taken by index from the lists the wheels show, so cityItems must
			// hold the selected province's cities, which ProvinceChangeListener keeps true.
			if (loginType == 1) {
				AccountManager.getInstance()
						.getProfile(this).areaProvince = provinceItems.get(provinceWheel
						.getCurrentItem());
				AccountManager.getInstance()
						.getProfile(this).areaCity = cityItems.get(cityWheel.getCurrentItem());
				areaText.setText(AccountManager.getInstance()
						.getProfile(this).getAreaText());
			} else {
				AccountManager.getInstance()
						.getWxAccount(this).province = provinceItems.get(provinceWheel
						.getCurrentItem());
				AccountManager.getInstance()
						.getWxAccount(this).city = cityItems.get(cityWheel.getCurrentItem());
				areaText.setText(AccountManager.getInstance()
						.getWxAccount(this).getAreaText());
			}
			selectAreaLine.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSexSelected(int sex) {
		if (loginType == 1) {
			AccountManager.getInstance().getProfile(this).sex = sex;
			sexText.setText(AccountManager.getInstance()
					.getProfile(this).getSexText(this));
		} else {
			AccountManager.getInstance()
					.getWxAccount(this).sex = sex;
			sexText.setText(AccountManager.getInstance()
					.getWxAccount(this).getSexText(this));
		}
	}

	/**
	 * Wheel adapter over a list it keeps by reference, so later changes to that list show through.
	 * getItem returns null for any index outside 0 to size-1 instead of throwing.
	 */
	public class StringWheelAdapter implements WheelView.WheelAdapter {

		private List<String> items;

		public StringWheelAdapter(List<String> data) {
			this.items = data;
		}

		@Override
		public String getItem(int index) {
			if (index >= 0 && index < getItemCount()) {
				return items.get(index);
			}
			return null;
		}

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public int getMaxItemLength() {
			// Length in chars of the longest item, 0 for an empty list; for "ab" and "abcd" it
			// returns 4.
			int len = 0;
			for (String item : items) {
				final int itemLen = item.length();
				len = itemLen > len ? itemLen : len;
			}
			return len;
		}
	}

	private class ProvinceChangeListener implements WheelView.WheelScrollListener {

		@Override
		public void onChanged(WheelView wheel, int oldIndex, int newIndex) {
			// When the province wheel moves, the shared city list is refilled for the new province
			// index and the city wheel goes back to its first entry, so a city of the old province
			// can't stay selected.
			areaHelper.loadCities(resources, newIndex, cityItems);
			cityWheel.setAdapter(cityAdapter);
			cityWheel.setCurrentItem(0);
		}
	}

	// 判断用户信息改变的方法
	private boolean hasProfileChanged() {
		// True if area city, area province, nickname, study major or study minor differ by equals,
		// or sex differs by value; portrait, email and the other copied fields are not compared.
		return (!profileCopy.areaCity
				.equals(AccountManager.getInstance()
						.getProfile(this).areaCity)
				|| !profileCopy.areaProvince
						.equals(AccountManager.getInstance()
								.getProfile(this).areaProvince)
				|| !profileCopy.nickName
						.equals(AccountManager.getInstance()
								.getProfile(this).nickName)
				|| (profileCopy.sex != AccountManager.getInstance()
						.getProfile(this).sex)
				|| !profileCopy.studyMajor
						.equals(AccountManager.getInstance()
								.getProfile(this).studyMajor)
				|| !profileCopy.studyMinor
						.equals(AccountManager.getInstance()
								.getProfile(this).studyMinor));
	}

	// 判断其它账户信息改变的方法
	private boolean hasWxAccountChanged() {
		// Same six fields as hasProfileChanged, for the WeChat account.
		return (!wxAccountCopy.city
				.equals(AccountManager.getInstance().getWxAccount(this).city)
				|| !wxAccountCopy.province
						.equals(AccountManager.getInstance()
								.getWxAccount(this).province)
				|| !wxAccountCopy.nickName
						.equals(AccountManager.getInstance()
								.getWxAccount(this).nickName)
				|| (wxAccountCopy.sex != AccountManager.getInstance()
						.getWxAccount(this).sex)
				|| !wxAccountCopy.studyMajor
						.equals(AccountManager.getInstance()
								.getWxAccount(this).studyMajor)
				|| !wxAccountCopy.studyMinor
						.equals(AccountManager.getInstance().getWxAccount(this).studyMinor));
	}

	@Override
	public void onBackPressed() {
		// The back button also ends here, so both routes run the same check. Type 1 uploads the
		// profile, then saves it locally; other types save locally, then hand the account to
		// WechatLogin to save in the background. Nothing is written when no field changed, and the
		// activity finishes either way.
		if (loginType == 1) {
			if (hasProfileChanged()) {
				AccountPrefs.uploadProfileToServer(this, AccountManager.getInstance()
						.getProfile(this));
				AccountPrefs.saveProfile(this, AccountManager.getInstance()
						.getProfile(this));
			}
		} else {
			if (hasWxAccountChanged()) {
				AccountPrefs.saveWxAccount(this, AccountManager.getInstance()
						.getWxAccount(this));
				WechatLogin.getInstance().saveInBackground(AccountManager.getInstance()
						.getWxAccount(this), this);
			}
		}
		finish();
	}

	// 复制用户信息的方法
	private UserProfile copyProfile(final UserProfile profile) {
		// Field-by-field copy into a new object. The compared strings are shared by reference,
		// which still gives a stable snapshot because the handlers assign new strings rather than
		// change existing ones.
		UserProfile copy = new UserProfile();
		copy.uid = profile.uid;
		copy.email = profile.email;
		copy.nickName = profile.nickName;
		copy.sex = profile.sex;
		copy.birthday = profile.birthday;
		copy.studyMajor = profile.studyMajor;
		copy.studyMinor = profile.studyMinor;
		copy.areaProvince = profile.areaProvince;
		copy.areaCity = profile.areaCity;
		copy.school = profile.school;
		copy.signature = profile.signature;
		copy.portraitUrl = profile.portraitUrl;
		return copy;
	}

	// 复制其他用户信息的方法
	private WxAccount copyWxAccount(final WxAccount account) {
		// Copies the fields hasWxAccountChanged compares, plus openId, unionId and country.
		WxAccount copy = new WxAccount();
		copy.openId = account.openId;
		copy.unionId = account.unionId;
		copy.nickName = account.nickName;
		copy.sex = account.sex;
		copy.studyMajor = account.studyMajor;
		copy.studyMinor = account.studyMinor;
		copy.province = account.province;
		copy.city = account.city;
		copy.country = account.country;
		return copy;
	}

}
