/*
 * Button handler for a confirm dialog on the online cizu detail screen; clicking it only dismisses
 * the dialog given at construction, and the activity is left untouched.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class CizuOnlineDetailCloseListener implements View.OnClickListener {

    final CizuOnlineDetailActivity cizuOnlineDetailActivity;
    final ConfirmDialog dialog;

    CizuOnlineDetailCloseListener(CizuOnlineDetailActivity activity, ConfirmDialog confirmDialog) {
        cizuOnlineDetailActivity = activity;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }

}
