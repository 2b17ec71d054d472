/*
 * Applies a style picked in a confirm dialog: it keeps the activity, the dialog and the style id
 * given at construction, and on click passes the id to startHome together with the flags false and
 * true.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class ChooseStyleApplyListener implements View.OnClickListener {

    final ChooseStyleActivity chooseStyleActivity;
    final ConfirmDialog dialog;
    final int styleId;

    ChooseStyleApplyListener(ChooseStyleActivity activity, ConfirmDialog confirmDialog, int id) {
        chooseStyleActivity = activity;
        dialog = confirmDialog;
        styleId = id;
    }

    @Override
    public void onClick(View view) {
        // The dialog closes before startHome applies styleId. Then the chooser activity is
        // finished.
        dialog.dismiss();
        chooseStyleActivity.startHome(false, true, styleId);
        chooseStyleActivity.finish();
    }

}
