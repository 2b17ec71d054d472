/*
 * Click listener for a ConfirmDialog shown by DetailActivity: it passes 2 to AppHelper.canDownload
 * and, if that allows it, to DownloadManager.startDownload, shows a start toast, then dismisses
 * the dialog.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.cidian.R;
import com.kk.dict.download.DownloadManager;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.view.ConfirmDialog;

class DetailDownloadConfirmListener implements View.OnClickListener {
    final DetailActivity activity;
    final ConfirmDialog dialog;

    DetailDownloadConfirmListener(final DetailActivity activity, final ConfirmDialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        if (AppHelper.canDownload(this.activity, 2)) {
            DownloadManager.startDownload(this.activity, 2, false);
            Toast.makeText(this.activity, R.string.package_download_start, Toast.LENGTH_SHORT).show();
        }
        // The dialog is dismissed whether or not the download was allowed to start.
        this.dialog.dismiss();
    }
}
