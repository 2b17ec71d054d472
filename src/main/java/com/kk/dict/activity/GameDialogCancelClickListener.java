/*
 * Negative button of the game's share dialog. It tells the page by loading a javascript: URL that
 * calls dialogOnClick with the share type and false, then dismisses the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class GameDialogCancelClickListener implements View.OnClickListener {

    final GameActivity.MessageHandler handler;

    final GameActivity.ShareDialogData data;

    final ConfirmDialog dialog;

    GameDialogCancelClickListener(GameActivity.MessageHandler handler, GameActivity.ShareDialogData data,
            ConfirmDialog dialog) {
        this.handler = handler;
        this.data = data;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // With shareType 2 the URL becomes javascript:dialogOnClick(2, false).
        String javascript = "javascript:dialogOnClick(" + data.shareType + ", false)";
        handler.activity.webView.loadUrl(javascript);
        dialog.dismiss();
    }
}
