package com.kk.dict.activity;

import android.content.DialogInterface;

class GameDialogCancelListener implements DialogInterface.OnCancelListener {

    final GameActivity.MessageHandler holder;

    final GameActivity.ShareDialogData dialog;

    GameDialogCancelListener(GameActivity.MessageHandler holder, GameActivity.ShareDialogData dialog) {
        this.holder = holder;
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling reports false, the same as the cancel button, so the page always gets an
        // answer.
        String javascript = "javascript:dialogOnClick(" + this.dialog.shareType + ", false)";
        holder.activity.webView.loadUrl(javascript);
    }
}
