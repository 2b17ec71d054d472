/*
 * Confirm dialog button on the online cizu detail screen that starts downloading package 2 and
 * tells the user with a toast. It uses the activity as the Context for the permission check, the
 * download and the toast.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.cidian.R;
import com.kk.dict.download.DownloadManager;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.view.ConfirmDialog;

class CizuOnlineDetailDownloadListener implements View.OnClickListener {

    final CizuOnlineDetailActivity cizuOnlineDetailActivity;
    final ConfirmDialog dialog;

    CizuOnlineDetailDownloadListener(CizuOnlineDetailActivity activity, ConfirmDialog confirmDialog) {
        cizuOnlineDetailActivity = activity;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        // Downloads and toasts for package 2 only when AppHelper.canDownload allows it.
        // The dialog closes either way.
        if (AppHelper.canDownload(cizuOnlineDetailActivity,
                2)) {
            // false is passed as startDownload's third argument. The toast reports only that the
            // download has started, not its result.
            DownloadManager.startDownload(
                    cizuOnlineDetailActivity, 2,
                    false);
            Toast.makeText(cizuOnlineDetailActivity,
                    R.string.package_download_start, Toast.LENGTH_SHORT)
                    .show();
        }
        dialog.dismiss();
    }
}
