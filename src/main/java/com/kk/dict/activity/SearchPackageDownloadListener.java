/*
 * Confirm dialog button on the search screen that starts downloading package 3, not package 2 as
 * the cizu detail download buttons do, and confirms it with a toast.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.Toast;

import com.kk.dict.cidian.R;
import com.kk.dict.download.DownloadManager;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.view.ConfirmDialog;

class SearchPackageDownloadListener implements View.OnClickListener {
    final SearchActivity searchActivity;
    final ConfirmDialog dialog;

    SearchPackageDownloadListener(SearchActivity activity, ConfirmDialog confirmDialog) {
        searchActivity = activity;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        // Downloads and toasts for package 3 only when AppHelper.canDownload allows it.
        // The dialog closes either way.
        if (AppHelper.canDownload(searchActivity, 3)) {
            // The search activity serves as the Context for the check, the download and the toast,
            // and false is passed as the third argument.
            DownloadManager.startDownload(searchActivity,
                    3, false);
            Toast.makeText(searchActivity,
                    R.string.package_download_start, Toast.LENGTH_SHORT)
                    .show();
        }
        dialog.dismiss();
    }
}
