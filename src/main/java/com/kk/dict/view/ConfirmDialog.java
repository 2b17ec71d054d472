/*
 * Wraps the dialog_confirm layout in a Dialog with the ConfirmDialog style. It exposes setters for
 * the message, both button texts, their click listeners and their visibility. The buttons do
 * nothing on their own, so each listener must call dismiss if the dialog should close.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.kk.dict.cidian.R;

/**
 * 确认对话框：一段提示和“是”“否”两个按钮。
 */
public class ConfirmDialog extends Dialog {
	private final TextView messageText;
	private final Button positiveButton;
	private final Button negativeButton;

	public ConfirmDialog(Context context) {
		super(context, R.style.ConfirmDialog);
		// The layout must be set before these lookups, and it must contain all three ids.
		setContentView(R.layout.dialog_confirm);
		messageText = (TextView) findViewById(R.id.confirm_dialog_message);
		positiveButton = (Button) findViewById(R.id.confirm_dialog_positive);
		negativeButton = (Button) findViewById(R.id.confirm_dialog_negative);
	}

	public void setMessage(int resId) {
		messageText.setText(resId);
	}

	public void setMessage(String message) {
		messageText.setText(message);
	}

	public void setPositiveText(int resId) {
		positiveButton.setText(resId);
	}

	public void setPositiveText(String text) {
		positiveButton.setText(text);
	}

	public void setNegativeText(int resId) {
		negativeButton.setText(resId);
	}

	public void setNegativeText(String text) {
		negativeButton.setText(text);
	}

	public void setPositiveListener(View.OnClickListener listener) {
		positiveButton.setOnClickListener(listener);
	}

	public void setNegativeListener(View.OnClickListener listener) {
		negativeButton.setOnClickListener(listener);
	}

	public void setPositiveVisible(boolean visible) {
		positiveButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setNegativeVisible(boolean visible) {
		negativeButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void setOnCancelCallback(DialogInterface.OnCancelListener listener) {
		// Runs on the back key or an outside touch while the dialog is cancelable, not when code
		// calls dismiss.
		setOnCancelListener(listener);
	}
}
