/*
 * A ConfirmDialog set up with a fixed message and a single positive button that only closes it;
 * the negative button is hidden.
 */
package com.kk.dict.view;

import android.content.Context;
import android.view.View;

import com.kk.dict.cidian.R;

/**
 * 渠道特权说明（VocabularyActivity 只对列出的渠道打开它）：一段说明和一个“知道了”按钮。
 */
public class TequanDialog extends ConfirmDialog implements View.OnClickListener {

	public TequanDialog(Context context) {
		super(context);
		setMessage(R.string.tequan_dialog_message);
		setPositiveText(R.string.tequan_dialog_ok);
		setPositiveListener(this);
		setNegativeVisible(false);
	}

	@Override
	public void onClick(View v) {
		dismiss();
	}
}
