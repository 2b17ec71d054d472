/*
 * Click handler for a DetailActivity confirm dialog that starts the download of package 1 through
 * DownloadManager when AppHelper allows it.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.cidian.R;
import com.kk.dict.download.DownloadManager;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.view.ConfirmDialog;

/**
 * Dialog button for package index 1: starts its download if allowed, then closes the dialog.
 */
class DetailDownloadOneClickListener implements View.OnClickListener {

    final DetailActivity activity;

    final ConfirmDialog dialog;

    DetailDownloadOneClickListener(DetailActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The toast shows only when the download was allowed; the dialog closes either way.
        if (AppHelper.canDownload(activity, 1)) {
            // canDownload and startDownload receive the same package index, 1, so the check always
            // covers the package that is started.
            DownloadManager.startDownload(activity, 1,
                    false);
            Toast.makeText(activity, R.string.package_download_start,
                    Toast.LENGTH_SHORT).show();
        }
        dialog.dismiss();
    }
}
