/*
 * Action callback that sets the cizu detail activity's isSpeaking flag back to false once the
 * action reports completion.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.ActionUtils;

class CizuDetailFlagResetCallback implements ActionUtils.ActionCallback {

    final CizuDetailActivity cizuDetailActivity;

    CizuDetailFlagResetCallback(CizuDetailActivity activity) {
        cizuDetailActivity = activity;
    }

    @Override
    public void onComplete() {
        cizuDetailActivity.isSpeaking = false;
    }

}
