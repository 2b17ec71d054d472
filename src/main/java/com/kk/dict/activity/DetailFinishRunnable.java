/*
 * Runnable that closes the given DetailActivity by calling finish() when it runs.
 */
package com.kk.dict.activity;

class DetailFinishRunnable implements Runnable {
    final DetailActivity activity;

    DetailFinishRunnable(final DetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.finish();
    }
}
