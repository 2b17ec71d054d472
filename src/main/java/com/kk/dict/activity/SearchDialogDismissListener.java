/*
 * Dismiss button handler on the search screen; its click closes the confirm dialog passed in at
 * construction and does nothing more.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class SearchDialogDismissListener implements View.OnClickListener {
    final SearchActivity searchActivity;
    final ConfirmDialog dialog;

    SearchDialogDismissListener(SearchActivity activity, ConfirmDialog confirmDialog) {
        searchActivity = activity;
        dialog = confirmDialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }

}
