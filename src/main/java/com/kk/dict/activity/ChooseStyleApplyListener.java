package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class ChooseStyleApplyListener implements View.OnClickListener {

    final ChooseStyleActivity chooseStyleActivity;
    final ConfirmDialog dialog;
    final int styleIndex;

    ChooseStyleApplyListener(ChooseStyleActivity activity, ConfirmDialog confirmDialog, int index) {
        chooseStyleActivity = activity;
        dialog = confirmDialog;
        styleIndex = index;
    }

    @Override
    public void onClick(View view) {
        // The dialog closes before startHome applies styleIndex. Then the chooser activity is
        // finished.
        dialog.dismiss();
        chooseStyleActivity.startHome(false, true, styleIndex);
        chooseStyleActivity.finish();
    }

}
