/*
 * Click handler for a DownloadActivity confirm dialog whose only effect is dismissing the dialog
 * passed in.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

/**
 * Dialog button that only closes the confirm dialog and starts nothing.
 */
class DownloadCikuFullCloseListener implements View.OnClickListener {

    final DownloadActivity activity;

    /**
     * Dialog this button dismisses; it is set once at construction.
     */
    final ConfirmDialog dialog;

    DownloadCikuFullCloseListener(DownloadActivity activity,
            ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
