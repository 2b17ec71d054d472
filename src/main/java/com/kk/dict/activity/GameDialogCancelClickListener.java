package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class GameDialogCancelClickListener implements View.OnClickListener {

    final GameActivity.MessageHandler holder;

    final GameActivity.ShareDialogData dialog;

    final ConfirmDialog dialogView;

    GameDialogCancelClickListener(GameActivity.MessageHandler holder, GameActivity.ShareDialogData dialog,
            ConfirmDialog dialogView) {
        this.holder = holder;
        this.dialog = dialog;
        this.dialogView = dialogView;
    }

    @Override
    public void onClick(View v) {
        // Reports the choice back to the page as dialogOnClick(shareType, false); shareType is
        // inserted into the script unchanged.
        String javascript = "javascript:dialogOnClick(" + dialog.shareType + ", false)";
        holder.activity.webView.loadUrl(javascript);
        dialogView.dismiss();
    }
}
