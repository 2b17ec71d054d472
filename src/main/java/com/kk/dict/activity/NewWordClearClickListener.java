/*
 * Confirm handler that hands a clearItems request, tagged 15 and given the activity in both
 * remaining slots, to the shared AsyncDictDatabase instance. It then dismisses the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.cidian.provider.AsyncDictDatabase;
import com.kk.dict.view.ConfirmDialog;

class NewWordClearClickListener implements View.OnClickListener {

    final NewWordActivity activity;

    final ConfirmDialog dialog;

    NewWordClearClickListener(NewWordActivity activity, ConfirmDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AsyncDictDatabase.getInstance(activity).clearItems(
                15, activity, activity);
        dialog.dismiss();
    }
}
