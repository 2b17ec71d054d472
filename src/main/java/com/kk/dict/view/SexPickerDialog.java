/*
 * Dialog whose two buttons map to UserProfile.SEX_MALE and SEX_FEMALE. setSex marks the current
 * choice, and show(listener) stores the callback that the next click reports to.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.kk.dict.cidian.R;
import com.kk.dict.user.account.UserProfile;

/**
 * 选性别：“男”“女”两项，当前的一项显示为选中；点一项即关闭并交给 SexPickerListener。
 */
public class SexPickerDialog extends Dialog implements View.OnClickListener {
	public interface SexPickerListener {
		void onSexSelected(int sex);
	}

	private final View maleButton;
	private final View femaleButton;
	private SexPickerListener listener;

	public SexPickerDialog(Context context) {
		super(context, R.style.ConfirmDialog);
		setContentView(R.layout.dialog_sex_picker);
		maleButton = findViewById(R.id.sex_picker_male);
		femaleButton = findViewById(R.id.sex_picker_female);
		maleButton.setOnClickListener(this);
		femaleButton.setOnClickListener(this);
	}

	/** UserProfile 与 WxAccount 的性别取值相同 */
	public void setSex(int sex) {
		// Any value other than the two constants leaves both buttons unselected.
		maleButton.setSelected(sex == UserProfile.SEX_MALE);
		femaleButton.setSelected(sex == UserProfile.SEX_FEMALE);
	}

	public void show(SexPickerListener listener) {
		this.listener = listener;
		show();
	}

	@Override
	public void onClick(View v) {
		// The listener is set only by show(listener), so the dialog needs to be opened that way
		// before a click.
		dismiss();
		// Any view other than maleButton counts as female; only the two buttons have this
		// listener.
		listener.onSexSelected(v == maleButton ? UserProfile.SEX_MALE : UserProfile.SEX_FEMALE);
	}
}
