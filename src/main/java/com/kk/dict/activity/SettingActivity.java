/*
 * Settings screen whose toggles, radio group and rows read and write preferences held by
 * AppSettings or open other screens. initViews wires every clickable control to this activity's
 * onClick, which dispatches by comparing the clicked view with each field; font size uses its own
 * RadioGroup listener. onResume reads the preferences back into the toggles through syncToggles.
 * It shows the logout row only while isAccountLoggedIn finds a stored account id. Logging out
 * clears the cached account for the current account type and opens LoginActivity.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.service.QuickSearchNotifier;
import com.kk.dict.user.account.AccountManager;
import com.kk.dict.user.account.AccountPrefs;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.QQLoginHelper;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.view.PronunciationPopup;
import com.umeng.fb.FeedbackAgent;

/**
 * 设置主界面
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private Button closeButton;
    private RelativeLayout qqGroupLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout aboutLayout;
    private RelativeLayout brightnessLayout;
    private RelativeLayout hwrOcrLayout;
    private ImageView hwrOcrCutLine;
    private RelativeLayout downloadLayout;
    private ToggleButton historyToggle;
    private ShareHelper shareHelper;
    /**
     * Popup opened from the brightness row; it is created again on each tap and kept here only so
     * onPause can dismiss it.
     */
    private PronunciationPopup brightnessDialog;
    private RelativeLayout guliLayout;
    private LinearLayout logoutLine;
    private Button logoutButton;
    private RelativeLayout pushLayout;
    private ToggleButton hwrOcrToggle;
    private ToggleButton commonWordsToggle;
    private ToggleButton notificationToggle;
    /**
     * Broadcast action sent after the hwrOcr toggle changes.
     */
    private static final String WIDGET_UPDATE_ACTION = "com.kkdict.cidian.action.widget.update";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_mainpage);
        initViews();
        shareHelper = new ShareHelper(this);
    }

    @Override
    protected void onResume() {
        super.setStatusBarDark(false);
        super.onResume();
        // Runs on every resume, not only at creation, so the toggles show changes made while
        // another screen was in front.
        syncToggles();
        // The account type read from AccountPrefs decides which stored id isAccountLoggedIn
        // checks.
        if (!isAccountLoggedIn(AccountPrefs.getAccountType(this))) {
            logoutLine.setVisibility(View.GONE);
        } else {
            logoutLine.setVisibility(View.VISIBLE);
        }
        EventLogger.logEvent(this, "setting_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The popup is dismissed when the screen pauses; brightnessDialog stays null until the
        // brightness row is first tapped.
        if (brightnessDialog != null) {
            brightnessDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Must run after setContentView. Toggles get only click listeners, so calling setChecked in
     * syncToggles does not write settings back.
     */
    private void initViews() {
        logoutLine = (LinearLayout) findViewById(R.id.setting_logout_line);
        logoutButton = (Button) findViewById(R.id.setting_logout_button_id);
        logoutButton.setOnClickListener(this);
        qqGroupLayout = (RelativeLayout) findViewById(R.id.setting_qq_button_id);
        qqGroupLayout.setOnClickListener(this);
        feedbackLayout = (RelativeLayout) findViewById(R.id.setting_feedback_button_id);
        feedbackLayout.setOnClickListener(this);
        guliLayout = (RelativeLayout) findViewById(R.id.setting_guli_line_id);
        guliLayout.setOnClickListener(this);
        aboutLayout = (RelativeLayout) findViewById(R.id.setting_about_button_id);
        aboutLayout.setOnClickListener(this);
        brightnessLayout = (RelativeLayout) findViewById(R.id.setting_brightness_button_id);
        brightnessLayout.setOnClickListener(this);
        historyToggle = (ToggleButton) findViewById(R.id.setting_record_history_togglebutton_id);
        historyToggle.setOnClickListener(this);
        notificationToggle = (ToggleButton) findViewById(R.id.setting_notification_togglebutton_id);
        notificationToggle.setOnClickListener(this);
        commonWordsToggle = (ToggleButton) findViewById(R.id.setting_commonlyallword_togglebutton_id);
        commonWordsToggle.setOnClickListener(this);
        hwrOcrToggle = (ToggleButton) findViewById(R.id.setting_hwr_ocr_togglebutton_id);
        hwrOcrToggle.setOnClickListener(this);
        downloadLayout = (RelativeLayout) findViewById(R.id.setting_functionpackagedownload_button_id);
        downloadLayout.setOnClickListener(this);
        hwrOcrLayout = (RelativeLayout) findViewById(R.id.setting_hwr_ocr_line);
        hwrOcrCutLine = (ImageView) findViewById(R.id.hwr_ocr__cut_line);
        pushLayout = (RelativeLayout) findViewById(R.id.setting_push_message_button_id);
        pushLayout.setOnClickListener(this);
        closeButton = (Button) findViewById(R.id.setting_close_button_id);
        closeButton.setOnClickListener(this);
        RadioGroup group = (RadioGroup) findViewById(R.id.fontsize_radiogroup_id);
        // Stored font sizes 1, 2 and 3 map to radio children 0, 1 and 2, so the value must be in
        // that range and the group's first three children must be those radio buttons in that
        // order.
        RadioButton selectedButton = (RadioButton) group.getChildAt(AppSettings.getFontSize(this) - 1);
        // The saved button is checked before the listener is attached, so restoring the saved size
        // shows no toast.
        selectedButton.setChecked(true);
        group.setOnCheckedChangeListener(new FontSizeChangeListener());
    }

    @Override
    public void onClick(View v) {
        if (v.equals(closeButton)) {
            finish();
        } else if (v.equals(commonWordsToggle)) {
            // A ToggleButton has already flipped its state when onClick runs, so isChecked is the
            // new value; checked stores word range 2 and unchecked stores 1, matching syncToggles.
            if (commonWordsToggle.isChecked()) {
                commonWordsToggle.setChecked(true);
                AppSettings.setWordRange(this, 2);
            } else {
                commonWordsToggle.setChecked(false);
                AppSettings.setWordRange(this, 1);
            }
            EventLogger.logEvent(this, "setting_word_common_all");
        } else if (v.equals(historyToggle)) {
            AppSettings.setSaveHistory(this, historyToggle.isChecked());
            EventLogger.logEvent(this, "setting_save_history");
        } else if (v.equals(hwrOcrToggle)) {
            AppSettings.setHwrOcrEnabled(this, hwrOcrToggle.isChecked());
            // After the preference changes, the broadcast lets receivers of WIDGET_UPDATE_ACTION
            // redraw with the new value.
            this.sendBroadcast(new Intent(WIDGET_UPDATE_ACTION));
        } else if (v.equals(qqGroupLayout)) {
            // The QQ group screen opens only when a network is available; otherwise a short toast
            // is shown instead.
            if (NetworkUtils.isNetworkAvailable(this)) {
                startActivity(new Intent(this, QQGroupActivity.class));
            } else {
                Toast.makeText(this, R.string.setting_qqgroup_no_network, Toast.LENGTH_SHORT)
                        .show();
            }
        } else if (v.equals(feedbackLayout)) {
            FeedbackAgent agent = new FeedbackAgent(this);
            agent.startFeedbackActivity();
        } else if (v.equals(aboutLayout)) {
            startActivity(new Intent(this, AboutActivity.class));
        } else if (v.equals(logoutButton)) {
            // Type 1 clears the cached profile, resets it and logs out through QQLoginHelper. Any
            // other type clears the stored openId, resets the Wx account and sets the account type
            // back to 1.
            if (AccountPrefs.getAccountType(this) == 1) {
                AccountPrefs.clearProfileCache(this, AccountManager.getInstance().getProfile(this));
                AccountManager.getInstance().getProfile(this).reset();
                QQLoginHelper helper = new QQLoginHelper(this);
                helper.logout();
            } else {
                AccountPrefs.clearWxOpenId(this,
                        AccountManager.getInstance().getWxAccount(this).openId);
                AccountManager.getInstance().getWxAccount(this).reset();
                AccountPrefs.setAccountType(this, 1);
            }
            // This screen is not finished, so it stays in the back stack under LoginActivity and
            // onResume checks the login state again on return.
            startActivity(new Intent(this, LoginActivity.class));
        } else if (v.equals(guliLayout)) {
            // If openAppMarket returns false, the feedback screen opens instead.
            if (!AppHelper.openAppMarket(this)) {
                FeedbackAgent agent = new FeedbackAgent(this);
                agent.startFeedbackActivity();
            }
        } else if (v.equals(notificationToggle)) {
            AppSettings.setShowNotification(this, notificationToggle.isChecked());
            // The notifier is refreshed right after the preference is saved, so it sees the new
            // value.
            QuickSearchNotifier.update(this);
            EventLogger.logEvent(this, "setting_show_notification_click","setting_show_notification_result" ,
                    String.valueOf(notificationToggle.isChecked()));
        } else if (v.equals(brightnessLayout)) {
            brightnessDialog = new PronunciationPopup(this);
            brightnessDialog.show();
        } else if (v.equals(downloadLayout)) {
            startActivity(new Intent(this, DownloadActivity.class));
        } else if (v.equals(pushLayout)) {
            startActivity(new Intent(this, PushSettingActivity.class));
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, the same as the close button.
        finish();
    }

    /**
     * Copies each stored preference into its toggle; word range 2 means checked and any other
     * value means unchecked.
     */
    private void syncToggles() {
        if (AppSettings.getWordRange(this) == 2) {
            commonWordsToggle.setChecked(true);
        } else {
            commonWordsToggle.setChecked(false);
        }
        if (AppSettings.isHwrOcrEnabled(this)){
            hwrOcrToggle.setChecked(true);
        } else {
            hwrOcrToggle.setChecked(false);
        }
        if (AppSettings.isHistoryEnabled(this)) {
            historyToggle.setChecked(true);
        } else {
            historyToggle.setChecked(false);
        }
        if (AppSettings.isShowNotification(this)) {
            notificationToggle.setChecked(true);
        } else {
            notificationToggle.setChecked(false);
        }
    }

    private class FontSizeChangeListener implements RadioGroup.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            switch (checkedId) {
                case R.id.fontsize_radiobutton_small_id:
                    // A toast appears only when setFontSize returns true; the medium and big cases
                    // below follow the same rule.
                    if (AppSettings.setFontSize(SettingActivity.this, 1)) {
                        Toast.makeText(SettingActivity.this, R.string.fontsize_change_small,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.fontsize_radiobutton_medium_id:
                    if (AppSettings.setFontSize(SettingActivity.this, 2)) {
                        Toast.makeText(SettingActivity.this, R.string.fontsize_change_medium,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.fontsize_radiobutton_big_id:
                    if (AppSettings.setFontSize(SettingActivity.this, 3)) {
                        Toast.makeText(SettingActivity.this, R.string.fontsize_change_big,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Any other checked id is passed to DebugUtils.failWithCode.
                default:
                    DebugUtils.failWithCode(checkedId);
            }

        }

    }

    /**
     * An account counts as logged in when its id is non-empty: type 1 checks the profile uid, type
     * 2 checks the Wx account's openId, and any other type counts as logged out.
     */
    private boolean isAccountLoggedIn(int type) {
        boolean isTokenValid = true;
        if (type == 1) {
            if (TextUtils.isEmpty(AccountManager.getInstance().getProfile(this).uid)) {
                isTokenValid = false;
            }
        } else if (type == 2) {
            if (TextUtils.isEmpty(AccountManager.getInstance().getWxAccount(this).openId)) {
                isTokenValid = false;
            }
        } else {
            isTokenValid = false;
        }
        return isTokenValid;

    }
}
