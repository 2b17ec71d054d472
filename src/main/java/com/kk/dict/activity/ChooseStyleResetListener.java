/*
 * Listens to a confirm popup and reacts only to cancel, by marking the activity's upload as
 * pending; it holds no state other than the activity.
 */
package com.kk.dict.activity;

import com.kk.dict.view.ConfirmPopup;

/**
 * Cancelling sets uploadPending; onShare in ChooseStyleItemActionListener clears it again.
 */
class ChooseStyleResetListener implements ConfirmPopup.ConfirmPopupListener {
    final ChooseStyleActivity chooseStyleActivity;

    ChooseStyleResetListener(ChooseStyleActivity activity) {
        chooseStyleActivity = activity;
    }

    @Override
    public void onCancel() {
        chooseStyleActivity.uploadPending = true;
    }

}
