/*
 * Action callback that sets DetailActivity's mTagClickBusy flag back to false when ActionUtils
 * reports completion.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.ActionUtils;

class DetailCallback implements ActionUtils.ActionCallback {
    final DetailActivity activity;

    DetailCallback(final DetailActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        this.activity.mTagClickBusy = false;
    }
}
