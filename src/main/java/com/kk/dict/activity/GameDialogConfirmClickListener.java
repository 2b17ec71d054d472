/*
 * Positive button of the game's share dialog. It loads a javascript: URL calling dialogOnClick
 * with the share type and true, then dismisses the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class GameDialogConfirmClickListener implements View.OnClickListener {

    final GameActivity.MessageHandler handler;

    final GameActivity.ShareDialogData data;

    final ConfirmDialog dialog;

    GameDialogConfirmClickListener(GameActivity.MessageHandler handler, GameActivity.ShareDialogData data,
            ConfirmDialog dialog) {
        this.handler = handler;
        this.data = data;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // With shareType 1 the page runs dialogOnClick(1, true); the cancel paths send the same
        // call with false.
        String javascript = "javascript:dialogOnClick(" + data.shareType + ", true)";
        handler.activity.webView.loadUrl(javascript);
        dialog.dismiss();
    }
}
