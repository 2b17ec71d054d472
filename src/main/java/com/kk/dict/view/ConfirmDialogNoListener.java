/*
 * Click handler for the "no" button: it dismisses the ConfirmDialog it was given and starts
 * nothing.
 */
package com.kk.dict.view;

import android.view.View;

/**
 * “否”：只关闭对话框
 */
class ConfirmDialogNoListener implements View.OnClickListener
{
	final FooterViewOfCizu footer;
	final ConfirmDialog dialog;

	ConfirmDialogNoListener(FooterViewOfCizu footer, ConfirmDialog dialog)
	{
		this.footer = footer;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		dialog.dismiss();
	}// public void onClick(View v)
}
