package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.download.DownloadManager;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.view.ConfirmDialog;

class DownloadStartClickListener implements View.OnClickListener {

    final DownloadActivity activity;

    final int index;

    final ConfirmDialog dialog;

    DownloadStartClickListener(DownloadActivity activity, int index,
            ConfirmDialog dialog) {
        this.activity = activity;
        this.index = index;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // An index that is already downloading is skipped, so a repeated tap starts nothing twice.
        if (!DownloadManager.isDownloading(index)) {
            if (AppHelper.canDownload(activity, index)) {
                DownloadManager.startDownload(activity, index, false);
                // The row is refreshed only when a download has actually been started.
                activity.refreshItem(index,
                        DownloadActivity.STATE_DOWNLOADING);
            }
        }
        dialog.dismiss();
    }
}
