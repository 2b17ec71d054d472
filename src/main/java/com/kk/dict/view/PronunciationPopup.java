/*
 * Dialog with a brightness seek bar and a follow-system button, both working through
 * BrightnessHelper. The bar's range is shifted by MIN_BRIGHTNESS, so progress 0 means the lowest
 * allowed brightness. The constructor places the thumb from the saved app brightness, or from the
 * system brightness when the saved value is below that minimum.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.SeekBar;

import com.kk.dict.cidian.R;
import com.kk.dict.utils.BrightnessHelper;

/**
 * 亮度调节框：拖动即改变本应用窗口的亮度并保存（各页面 onResume 时恢复），“跟随系统”恢复系统亮度。
 */
public class PronunciationPopup extends Dialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
	private final Activity activity;

	public PronunciationPopup(Activity activity) {
		super(activity, R.style.ConfirmDialog);
		this.activity = activity;
		setContentView(R.layout.popup_brightness);
		SeekBar seekBar = (SeekBar) findViewById(R.id.brightness_seekbar);
		// 进度 0 对应最低亮度 MIN_BRIGHTNESS，最大对应 100
		seekBar.setMax(100 - BrightnessHelper.MIN_BRIGHTNESS);
		int brightness = BrightnessHelper.getAppBrightness(activity);
		if (brightness < BrightnessHelper.MIN_BRIGHTNESS) {
			// 还在跟随系统：从系统亮度（0..255）开始
			brightness = BrightnessHelper.getSystemBrightness(activity) * 100 / 255;
		}
		// With a system brightness of 128, 128 * 100 / 255 = 50 after integer division, so the
		// thumb starts at 50 - MIN_BRIGHTNESS.
		seekBar.setProgress(brightness - BrightnessHelper.MIN_BRIGHTNESS);
		seekBar.setOnSeekBarChangeListener(this);
		findViewById(R.id.brightness_follow_system).setOnClickListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user drags take effect; the setProgress call in the constructor does not save
		// anything again.
		if (fromUser) {
			int brightness = progress + BrightnessHelper.MIN_BRIGHTNESS;
			// Applied to the window and saved on every step of a drag, not only when the finger
			// lifts.
			BrightnessHelper.setWindowBrightness(activity, brightness);
			BrightnessHelper.saveAppBrightness(activity, brightness);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Only the follow-system button is registered for clicks, so every click lands here.
	 */
	@Override
	public void onClick(View v) {
		// 保存的亮度不在有效范围内即跟随系统
		BrightnessHelper.saveAppBrightness(activity, 0);
		BrightnessHelper.restoreAppBrightness(activity);
		dismiss();
	}
}
