package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.download.DownloadManager;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.view.ConfirmDialog;

class DownloadRetryClickListener implements View.OnClickListener {

    final DownloadActivity activity;

    final int type;

    final ConfirmDialog dialog;

    DownloadRetryClickListener(DownloadActivity activity, int type,
            ConfirmDialog dialog) {
        this.activity = activity;
        this.type = type;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // A type that is already downloading is skipped, so a repeated tap cannot start it
        // twice. The dialog closes in every case.
        if (!DownloadManager.isDownloading(type)) {
            if (AppHelper.canDownload(activity, type)) {
                DownloadManager.startDownload(activity, type, false);
            }
        }
        dialog.dismiss();
    }
}
