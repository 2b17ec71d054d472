/*
 * Dismiss-only handler for a new-word screen confirm dialog; a click closes it and clears nothing.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class NewWordCloseClickListener implements View.OnClickListener {

    final NewWordActivity activity;

    final ConfirmDialog dialog;

    NewWordCloseClickListener(NewWordActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
