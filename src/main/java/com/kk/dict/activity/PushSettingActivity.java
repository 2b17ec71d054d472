/*
 * Lets the user switch push subscription, notification sound and vibration. Each choice is kept in
 * AppSettings and applied to a push SDK when toggled. onCreate loads the stored values into the
 * toggles, and onClick writes each change back and passes it to MiPushClient or PushAgent.
 */
package com.kk.dict.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

public class PushSettingActivity extends BaseActivity implements View.OnClickListener {

    private Button closeButton;
    private ToggleButton subscribeToggle;
    private ToggleButton pushVoiceToggle;
    private ToggleButton pushVibrateToggle;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.push_setting);

        closeButton = (Button) findViewById(R.id.setting_close_button_id);
        subscribeToggle = (ToggleButton) findViewById(R.id.setting_subscribe_togglebutton_id);
        pushVoiceToggle = (ToggleButton) findViewById(R.id.setting_push_voice_togglebutton_id);
        pushVibrateToggle = (ToggleButton) findViewById(R.id.setting_push_vibrate_togglebutton_id);

        closeButton.setOnClickListener(this);
        subscribeToggle.setOnClickListener(this);
        pushVoiceToggle.setOnClickListener(this);
        pushVibrateToggle.setOnClickListener(this);

        // setChecked does not fire click listeners, so restoring stored state here triggers no SDK
        // calls.
        subscribeToggle.setChecked(AppSettings.isPushSubscribed(this));
        pushVoiceToggle.setChecked(AppSettings.isPushSoundEnabled(this));
        pushVibrateToggle.setChecked(AppSettings.isPushVibrateEnabled(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(closeButton)) {
            finish();
        } else if (v.equals(subscribeToggle)) {
            // A ToggleButton has already flipped its checked state when the click listener runs,
            // so isChecked is the new value.
            boolean checked = subscribeToggle.isChecked();
            AppSettings.setPushSubscribed(this, checked);

            // Subscribing registers with MiPushClient; unsubscribing calls MiPushClient.h instead.
            if (checked) {
                MiPushClient.registerPush(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
            } else {
                MiPushClient.h(this);
            }
        } else if (v.equals(pushVoiceToggle)) {
            boolean checked = pushVoiceToggle.isChecked();

            if (checked) {
                // Checked maps to 1 and unchecked to 2. Vibration below uses the same mapping, and
                // the setting is stored after the SDK call.
                PushAgent.getInstance(this).setNotificationPlaySound(1);
            } else {
                PushAgent.getInstance(this).setNotificationPlaySound(2);
            }
            AppSettings.setPushSoundEnabled(this, checked);
        } else if (v.equals(pushVibrateToggle)) {
            boolean checked = pushVibrateToggle.isChecked();

            if (checked) {
                PushAgent.getInstance(this).setNotificationPlayVibrate(1);
            } else {
                PushAgent.getInstance(this).setNotificationPlayVibrate(2);
            }
            AppSettings.setPushVibrateEnabled(this, checked);
        }
    }
}
