/*
 * Action callback that sets the search activity's actionRunning flag back to false once the action
 * reports completion.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.ActionUtils;

class SearchResetCallback implements ActionUtils.ActionCallback {

    final SearchActivity searchActivity;

    SearchResetCallback(SearchActivity activity) {
        searchActivity = activity;
    }

    @Override
    public void onComplete() {
        searchActivity.actionRunning = false;
    }

}
