/*
 * Dismiss-only handler for a dialog opened from the favorites list's long-click holder. Nothing is
 * removed, and the tagged item is not touched.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class FavoriteCloseClickListener implements View.OnClickListener {

    final FavoriteActivity.DeleteLongClickListener holder;

    final ConfirmDialog dialog;

    FavoriteCloseClickListener(FavoriteActivity.DeleteLongClickListener holder,
            ConfirmDialog dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
