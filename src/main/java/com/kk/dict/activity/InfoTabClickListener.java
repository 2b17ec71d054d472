/*
 * Forwards each tab click, with the clicked view, to the activity's tabHandler, which decides what
 * that tab does.
 */
package com.kk.dict.activity;

import android.view.View;

class InfoTabClickListener implements View.OnClickListener {

    final InfoActivity activity;

    InfoTabClickListener(InfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.tabHandler.onTabClick(v);
    }
}
