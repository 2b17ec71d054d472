/*
 * Runnable that, when run, shows the footer view of the activity reached through the given
 * content-load callback.
 */
package com.kk.dict.activity;

class CizuOnlineRefreshRunnable implements Runnable {
    final CizuOnlineDetailActivity.ContentLoadCallback callback;

    CizuOnlineRefreshRunnable(final CizuOnlineDetailActivity.ContentLoadCallback callback) {
        super();
        this.callback = callback;
    }

    @Override
    public void run() {
        this.callback.activity.footerView.show();
    }
}
