/*
 * Runnable that calls refreshState(false, false) on the cizu detail activity's footer view, the
 * same call CizuDetailLoadRunnable makes.
 */
package com.kk.dict.activity;

class CizuDetailRefreshRunnable implements Runnable{

    final CizuDetailActivity cizuDetailActivity;

    CizuDetailRefreshRunnable(CizuDetailActivity activity) {
        cizuDetailActivity = activity;
    }

    @Override
    public void run() {
        cizuDetailActivity.footerView.refreshState(false, false);
    }

}
