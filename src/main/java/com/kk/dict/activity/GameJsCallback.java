/*
 * Share dialog callback built from a page's share request. It keeps the title, content, image URL
 * and image path until the user picks a channel. Those values and the chosen channel then become a
 * single ShareInfo for the game activity.
 */
package com.kk.dict.activity;

import android.os.Message;

import com.kk.dict.utils.ShareHelper;
import com.kk.dict.view.ShareDialog;

class GameJsCallback implements ShareDialog.ShareDialogListener {

    final GameActivity.JsInterface jsInterface;

    final String title;

    final String content;

    final String imageUrl;

    final String imagePath;

    GameJsCallback(GameActivity.JsInterface jsInterface, String title, String content,
            String imageUrl, String imagePath) {
        this.jsInterface = jsInterface;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.imagePath = imagePath;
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
        info.content = content;
        info.imageUrl = imageUrl;
        info.imagePath = imagePath;
        // The message goes through the handler, so the share itself runs in handleMessage on the
        // handler's looper thread rather than inside this dialog callback.
        Message msg = new Message();
        msg.what = GameActivity.MSG_SHARE;
        msg.obj = info;
        jsInterface.activity.handler.sendMessage(msg);
    }
}
