/*
 * Confirm-dialog button for DownloadActivity that hands off to autoDownloadRequiredPackages and
 * then closes the dialog it belongs to.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class DownloadCikuFullUpgradeListener implements View.OnClickListener {

    final DownloadActivity activity;

    /**
     * Dialog dismissed only after the activity call has returned.
     */
    final ConfirmDialog dialog;

    DownloadCikuFullUpgradeListener(DownloadActivity activity,
            ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // Triggers the automatic download of required packages, then closes the dialog.
        activity.autoDownloadRequiredPackages();
        dialog.dismiss();
    }
}
