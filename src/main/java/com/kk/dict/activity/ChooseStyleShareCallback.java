/*
 * Receives the result of a share from the style chooser and logs each outcome under the activity's
 * TAG. Only completion does more: it has the activity open its event page before the log line is
 * written.
 */
package com.kk.dict.activity;

import android.util.Log;

import com.kk.dict.utils.share.ShareCallback;

class ChooseStyleShareCallback implements ShareCallback {

    final ChooseStyleActivity chooseStyleActivity;

    ChooseStyleShareCallback(ChooseStyleActivity activity) {
        chooseStyleActivity = activity;
    }

    @Override
    public void onError() {
        Log.i(ChooseStyleActivity.TAG, "share error ");
    }

    @Override
    public void onComplete() {
        // open event page when shared complete
        chooseStyleActivity.openEventPage();
        Log.i(ChooseStyleActivity.TAG, "share complete ");
    }

    @Override
    public void onCancel() {
        Log.i(ChooseStyleActivity.TAG, "share cancel ");
    }
}
