/*
 * Button handler for a confirm dialog on the cizu detail screen; its onClick only dismisses the
 * dialog given at construction and changes nothing on the activity.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class CizuDetailCloseListener implements View.OnClickListener {

    final CizuDetailActivity cizuDetailActivity;
    final ConfirmDialog dialog;

    CizuDetailCloseListener(CizuDetailActivity activity, ConfirmDialog confirmDialog) {
        cizuDetailActivity = activity;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }

}
