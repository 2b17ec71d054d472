/*
 * Click listener for a ConfirmDialog tied to DetailActivity whose click just dismisses the dialog,
 * with no other effect on the activity.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class DetailDismissClickListener implements View.OnClickListener {
    final DetailActivity activity;
    final ConfirmDialog dialog;

    DetailDismissClickListener(final DetailActivity activity, final ConfirmDialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
