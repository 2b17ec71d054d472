/*
 * Runnable that finishes the cizu detail activity when it runs, so closing the screen can be
 * posted as a task to run later.
 */
package com.kk.dict.activity;

class CizuDetailFinishRunnable implements Runnable{

    final CizuDetailActivity cizuDetailActivity;

    CizuDetailFinishRunnable(CizuDetailActivity activity) {
        cizuDetailActivity = activity;
    }

    @Override
    public void run() {
        cizuDetailActivity.finish();
    }

}
