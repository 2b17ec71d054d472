/*
 * Dismiss-only handler for a dialog opened by the word list's long-click holder. Nothing is
 * removed, and the long-pressed word keeps its place.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class MyNewWordCloseClickListener implements View.OnClickListener {

    final MyNewWordActivity.ItemLongClickListener holder;

    final ConfirmDialog dialog;

    MyNewWordCloseClickListener(
            MyNewWordActivity.ItemLongClickListener holder,
            ConfirmDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
