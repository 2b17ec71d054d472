/*
 * Dismiss-only handler for a dialog opened by the new-word list's long-click holder. The
 * long-pressed word is not removed or changed.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class NewWordCloseAltClickListener implements View.OnClickListener {

    final NewWordActivity.ItemLongClickListener holder;

    final ConfirmDialog dialog;

    NewWordCloseAltClickListener(NewWordActivity.ItemLongClickListener holder,
            ConfirmDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
