/*
 * Action callback that clears the online cizu detail activity's wordClickLocked flag once the
 * action reports completion.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.ActionUtils;

class CizuOnlineDetailFlagResetCallback implements ActionUtils.ActionCallback {

    final CizuOnlineDetailActivity cizuOnlineDetailActivity;

    CizuOnlineDetailFlagResetCallback(CizuOnlineDetailActivity activity) {
        cizuOnlineDetailActivity = activity;
    }

    @Override
    public void onComplete() {
        cizuOnlineDetailActivity.wordClickLocked = false;
    }

}
