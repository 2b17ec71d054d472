/*
 * Button handler on the online cizu detail screen that closes its confirm dialog when clicked and
 * changes nothing else on the activity.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class CizuOnlineDetailDismissListener implements View.OnClickListener {

    final CizuOnlineDetailActivity cizuOnlineDetailActivity;
    final ConfirmDialog dialog;

    CizuOnlineDetailDismissListener(CizuOnlineDetailActivity activity, ConfirmDialog confirmDialog) {
        cizuOnlineDetailActivity = activity;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }

}
