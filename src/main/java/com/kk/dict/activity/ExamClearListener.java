/*
 * Action callback that resets the activity's pendingWord to an empty string once the action
 * completes.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.ActionUtils;

class ExamClearListener implements ActionUtils.ActionCallback {

    final ExamGradedListActivity activity;

    ExamClearListener(ExamGradedListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        activity.pendingWord = "";
    }
}
