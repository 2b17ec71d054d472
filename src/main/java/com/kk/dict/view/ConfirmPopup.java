/*
 * A Dialog with the ConfirmDialog style over the dialog_popup layout. It offers title and message
 * setters and a cancel hook that hides the framework interface behind ConfirmPopupListener.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.kk.dict.cidian.R;

/**
 * 进度提示框：可选的标题、转圈和一段提示，耗时操作期间显示。
 */
public class ConfirmPopup extends Dialog {
	private final TextView titleText;
	private final TextView messageText;

	public ConfirmPopup(Context context) {
		super(context, R.style.ConfirmDialog);
		setContentView(R.layout.dialog_popup);
		titleText = (TextView) findViewById(R.id.popup_title);
		messageText = (TextView) findViewById(R.id.popup_message);
	}

	@Override
	public void setTitle(int resId) {
		titleText.setText(resId);
		titleText.setVisibility(View.VISIBLE);
	}

	public void setMessage(int resId) {
		messageText.setText(resId);
	}

	public void setMessage(String message) {
		messageText.setText(message);
	}

	/**
	 * 用户取消（返回键或点框外）时回调；代码调用 dismiss() 不回调。
	 */
	public void setCancelListener(final ConfirmPopupListener listener) {
		// Replaces any earlier cancel listener. listener must be non-null, because it is called
		// without a check.
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				listener.onCancel();
			}
		});
	}

	public interface ConfirmPopupListener {
		void onCancel();
	}
}
