/*
 * Confirm-dialog button for DownloadActivity that starts the activity's automatic download of
 * required packages and then dismisses the dialog it was built with.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class DownloadCikuFullResumeListener implements View.OnClickListener {

    final DownloadActivity activity;

    /**
     * Dialog closed after the download call returns.
     */
    final ConfirmDialog dialog;

    DownloadCikuFullResumeListener(DownloadActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Starts the automatic download of required packages before the dialog closes.
        activity.autoDownloadRequiredPackages();
        dialog.dismiss();
    }
}
