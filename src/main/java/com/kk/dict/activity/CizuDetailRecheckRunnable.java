/*
 * Runnable that calls show on the cizu detail activity's footer view, so that step can be posted
 * to run later.
 */
package com.kk.dict.activity;

class CizuDetailRecheckRunnable implements Runnable{

    final CizuDetailActivity cizuDetailActivity;

    CizuDetailRecheckRunnable(CizuDetailActivity activity) {
        cizuDetailActivity = activity;
    }

    @Override
    public void run() {
        cizuDetailActivity.footerView.show();
    }

}
