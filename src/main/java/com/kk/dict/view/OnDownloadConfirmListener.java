/*
 * When clicked, starts a download of the footer's downloadType if AppHelper.canDownload allows it
 * and shows a start toast. The dialog closes in every case. The footer's context and downloadType
 * are read at click time, so their values at that moment are the ones that count.
 */
package com.kk.dict.view;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.cidian.R;
import com.kk.dict.download.DownloadManager;
import com.kk.dict.utils.AppHelper;

/**
 * Positive button of the footer's mobile-data dialog: starts the package the footer offers.
 */
class OnDownloadConfirmListener implements View.OnClickListener {
    final FooterViewOfCizuDetail footer;
    final ConfirmDialog dialog;

    OnDownloadConfirmListener(FooterViewOfCizuDetail footer, ConfirmDialog dialog) {
        this.footer = footer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // When canDownload returns false, no download starts and no toast is shown, but the dialog
        // still closes below.
        if (AppHelper.canDownload(footer.context, footer.downloadType)) {
            DownloadManager.startDownload(footer.context, footer.downloadType, false);
            Toast.makeText(footer.context, R.string.package_download_start, Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }
}
