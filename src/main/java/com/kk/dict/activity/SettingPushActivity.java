/*
 * Push notification settings screen with three toggles. onCreate loads each toggle from
 * AppSettings, and each click saves the toggle's new state back. The sound and vibrate toggles
 * also pass their state to PushAgent straight away, 1 when on and 2 when off.
 */
package com.kk.dict.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.umeng.message.PushAgent;

public class SettingPushActivity extends BaseActivity implements View.OnClickListener {

    private ToggleButton subscribeToggle;
    private ToggleButton voiceToggle;
    private ToggleButton vibrateToggle;
    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_push);
        closeButton = (Button) findViewById(R.id.setting_close_button_id);
        subscribeToggle = (ToggleButton) findViewById(R.id.setting_subscribe_togglebutton_id);
        voiceToggle = (ToggleButton) findViewById(R.id.setting_push_voice_togglebutton_id);
        vibrateToggle = (ToggleButton) findViewById(R.id.setting_push_vibrate_togglebutton_id);
        closeButton.setOnClickListener(this);
        subscribeToggle.setOnClickListener(this);
        voiceToggle.setOnClickListener(this);
        vibrateToggle.setOnClickListener(this);
        // The toggles are set after their click listeners are attached, which causes no write
        // because setChecked does not fire OnClickListener.
        subscribeToggle.setChecked(AppSettings.isPushSubscribed(this));
        voiceToggle.setChecked(AppSettings.isPushSoundEnabled(this));
        vibrateToggle.setChecked(AppSettings.isPushVibrateEnabled(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        EventLogger.logEvent(this, "setting_push_resume");
    }

    @Override
    public void onClick(View v) {
        if (v.equals(closeButton)) {
            finish();
        } else if (v.equals(subscribeToggle)) {
            // The toggle has already switched when onClick runs, so this is the state the user
            // chose.
            boolean isChecked = subscribeToggle.isChecked();
            if (!isChecked) {
                // Only turning the subscription off is logged.
                EventLogger.logEvent(this, "setting_learn_info_close_click");
            }
            AppSettings.setPushSubscribed(this, isChecked);
        } else if (v.equals(voiceToggle)) {
            boolean hasVoice = voiceToggle.isChecked();
            if (hasVoice) {
                PushAgent.getInstance(this).setNotificationPlaySound(1);
            } else {
                PushAgent.getInstance(this).setNotificationPlaySound(2);
            }
            // Saved so onCreate restores the toggle next time; the vibrate toggle below follows
            // the same pattern.
            AppSettings.setPushSoundEnabled(this, hasVoice);
        } else if (v.equals(vibrateToggle)) {
            boolean hasVibrate = vibrateToggle.isChecked();
            if (hasVibrate) {
                PushAgent.getInstance(this).setNotificationPlayVibrate(1);
            } else {
                PushAgent.getInstance(this).setNotificationPlayVibrate(2);
            }
            AppSettings.setPushVibrateEnabled(this, hasVibrate);
        }
    }
}
