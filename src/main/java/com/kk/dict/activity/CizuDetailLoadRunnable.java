/*
 * Runnable that calls refreshState with both flags false on the cizu detail activity's footer view
 * when it runs.
 */
package com.kk.dict.activity;

class CizuDetailLoadRunnable implements Runnable{

    final CizuDetailActivity cizuDetailActivity;

    CizuDetailLoadRunnable(CizuDetailActivity activity) {
        cizuDetailActivity = activity;
    }

    @Override
    public void run() {
        cizuDetailActivity.footerView.refreshState(false, false);
    }

}
