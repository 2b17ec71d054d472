/*
 * Action callback that sets the activity's clickBusy flag back to false when the action completes.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.ActionUtils;

class MyNewWordClearListener implements ActionUtils.ActionCallback {

    final MyNewWordActivity activity;

    MyNewWordClearListener(MyNewWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        activity.clickBusy = false;
    }
}
