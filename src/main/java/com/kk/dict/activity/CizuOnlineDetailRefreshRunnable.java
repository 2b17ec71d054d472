/*
 * Runnable that calls show on the online cizu detail activity's footer view when it runs, so that
 * step can be posted for later.
 */
package com.kk.dict.activity;

class CizuOnlineDetailRefreshRunnable implements Runnable {

    final CizuOnlineDetailActivity cizuOnlineDetailActivity;

    CizuOnlineDetailRefreshRunnable(CizuOnlineDetailActivity activity) {
        cizuOnlineDetailActivity = activity;
    }

    @Override
    public void run() {
        cizuOnlineDetailActivity.footerView.show();
    }

}
