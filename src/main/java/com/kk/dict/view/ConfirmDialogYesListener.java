/*
 * Click handler for the "yes" button. It starts a download of the footer's downloadType using the
 * footer's context, then closes the dialog.
 */
package com.kk.dict.view;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.cidian.R;
import com.kk.dict.download.DownloadManager;
import com.kk.dict.utils.AppHelper;

/**
 * “是”：移动网络下确认后，开始下载页脚当前提示的数据包
 */
class ConfirmDialogYesListener implements View.OnClickListener
{
	final FooterViewOfCizu footer;
	final ConfirmDialog dialog;

	ConfirmDialogYesListener(FooterViewOfCizu footer, ConfirmDialog dialog)
	{
		this.footer = footer;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		// The download and its toast happen only if canDownload allows this type; the dialog
		// closes either way.
		if (AppHelper.canDownload(footer.context, footer.downloadType))
		{
			DownloadManager.startDownload(footer.context, footer.downloadType, false);
			Toast.makeText(footer.context, R.string.package_download_start, Toast.LENGTH_SHORT).show();
		}// if
		dialog.dismiss();
	}// public void onClick(View v)
}
