/*
 * Action callback that resets CizuResultActivity's actionBusy flag to false once ActionUtils
 * reports the action complete.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.ActionUtils;

class CizuResultCallback implements ActionUtils.ActionCallback {
    final CizuResultActivity activity;

    CizuResultCallback(final CizuResultActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        this.activity.actionBusy = false;
    }
}
