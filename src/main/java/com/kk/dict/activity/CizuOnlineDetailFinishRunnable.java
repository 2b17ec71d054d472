/*
 * Runnable that finishes the online cizu detail activity when it runs, so closing the screen can
 * be posted to run later.
 */
package com.kk.dict.activity;

class CizuOnlineDetailFinishRunnable implements Runnable {

    final CizuOnlineDetailActivity cizuOnlineDetailActivity;

    CizuOnlineDetailFinishRunnable(CizuOnlineDetailActivity activity) {
        cizuOnlineDetailActivity = activity;
    }

    @Override
    public void run() {
        cizuOnlineDetailActivity.finish();
    }
}
