/*
 * Confirm dialog button on the cizu detail screen that starts downloading package 2 and tells the
 * user with a toast. It uses the activity as the Context for the check, the download and the
 * toast.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.cidian.R;
import com.kk.dict.download.DownloadManager;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.view.ConfirmDialog;

class CizuDetailDownloadListener implements View.OnClickListener {

    final CizuDetailActivity cizuDetailActivity;
    final ConfirmDialog dialog;

    CizuDetailDownloadListener(CizuDetailActivity activity, ConfirmDialog confirmDialog) {
        cizuDetailActivity = activity;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        // Downloads and toasts for package 2 only when AppHelper.canDownload allows it.
        // The dialog closes either way.
        if (AppHelper.canDownload(cizuDetailActivity,
                2)) {
            // false is passed as startDownload's third argument. The toast only reports that the
            // download has started, not that it has finished.
            DownloadManager.startDownload(
                    cizuDetailActivity, 2,
                    false);
            Toast.makeText(cizuDetailActivity,
                    R.string.package_download_start, Toast.LENGTH_SHORT)
                    .show();
        }
        dialog.dismiss();
    }
}
