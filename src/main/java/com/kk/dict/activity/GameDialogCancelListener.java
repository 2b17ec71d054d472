/*
 * Handles a cancelled share dialog, for example by the back key, the same way as its negative
 * button: the page receives dialogOnClick with the share type and false.
 */
package com.kk.dict.activity;

import android.content.DialogInterface;

class GameDialogCancelListener implements DialogInterface.OnCancelListener {

    final GameActivity.MessageHandler handler;

    final GameActivity.ShareDialogData data;

    GameDialogCancelListener(GameActivity.MessageHandler handler, GameActivity.ShareDialogData data) {
        this.handler = handler;
        this.data = data;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        String javascript = "javascript:dialogOnClick(" + data.shareType + ", false)";
        handler.activity.webView.loadUrl(javascript);
    }
}
