/*
 * Click handler that closes the info screen by finishing its activity, whichever view was clicked.
 */
package com.kk.dict.activity;

import android.view.View;

class InfoTabCloseClickListener implements View.OnClickListener {

    final InfoActivity activity;

    InfoTabCloseClickListener(InfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
