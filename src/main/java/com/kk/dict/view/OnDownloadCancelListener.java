/*
 * Closes the given ConfirmDialog when clicked and starts nothing.
 */
package com.kk.dict.view;

import android.view.View;

/**
 * Negative button of the footer's mobile-data dialog: only closes it.
 */
class OnDownloadCancelListener implements View.OnClickListener {
    /**
     * Footer that owns the dialog; onClick does not read it.
     */
    final FooterViewOfCizuDetail footer;
    final ConfirmDialog dialog;

    OnDownloadCancelListener(FooterViewOfCizuDetail footer, ConfirmDialog dialog) {
        this.footer = footer;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
