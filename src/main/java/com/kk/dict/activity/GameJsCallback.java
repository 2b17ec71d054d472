package com.kk.dict.activity;

import android.os.Message;

import com.kk.dict.utils.ShareHelper;
import com.kk.dict.view.ShareDialog;

class GameJsCallback implements ShareDialog.ShareDialogListener {

    final GameActivity.JsInterface jsInterface;

    final String title;

    final String message;

    final String positive;

    final String negative;

    GameJsCallback(GameActivity.JsInterface jsInterface, String title, String message,
            String positive, String negative) {
        this.jsInterface = jsInterface;
        this.title = title;
        this.message = message;
        this.positive = positive;
        this.negative = negative;
    }

    /**
     * Builds a ShareInfo from the stored strings and posts it to the activity handler as
     * MSG_SHARE. The handler must read obj as ShareInfo.
     */
    @Override
    public void onShare(ShareHelper.ShareChannel channel) {
        GameActivity.ShareInfo info = jsInterface.activity.new ShareInfo();
        info.shareChannel = channel;
        info.title = title;
        info.content = message;
        info.imageUrl = positive;
        info.imagePath = negative;
        Message msg = new Message();
        msg.what = GameActivity.MSG_SHARE;
        msg.obj = info;
        jsInterface.activity.handler.sendMessage(msg);
    }
}
