/*
 * Click listener for a ConfirmDialog shown from DetailActivity; a click dismisses the dialog and
 * does nothing else.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class DetailCancelClickListener implements View.OnClickListener {
    final DetailActivity activity;
    final ConfirmDialog dialog;

    DetailCancelClickListener(final DetailActivity activity, final ConfirmDialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
