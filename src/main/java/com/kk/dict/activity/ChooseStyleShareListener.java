/*
 * Shares to the channel picked in a share dialog, using the title, text and URL fixed at
 * construction. The image is the activity's shareBitmap, read when onShare runs, so it is whatever
 * bitmap the activity holds when the user picks a channel.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.ShareHelper;
import com.kk.dict.utils.ShareHelper.ShareChannel;
import com.kk.dict.view.ShareDialog;
import com.kk.dict.wxapi.WBEntryActivity;
import com.kk.dict.wxapi.WXEntryActivity;

class ChooseStyleShareListener implements ShareDialog.ShareDialogListener{

    final ChooseStyleActivity chooseStyleActivity;
    final ShareHelper shareHelper;
    final String shareTitle;
    final String shareText;
    final String shareUrl;

    ChooseStyleShareListener(ChooseStyleActivity activity, ShareHelper helper, String title,
            String text, String url) {
        chooseStyleActivity = activity;
        shareHelper = helper;
        shareTitle = title;
        shareText = text;
        shareUrl = url;
    }

    @Override
    public void onShare(ShareChannel channel) {
        switch (channel) {
        // WEIXIN, WEIXIN_CIRCLE and SINA set a sharing flag on their entry activity before the
        // share call; QQ and QZONE set none.
        case WEIXIN:
            WXEntryActivity.setSharing(true);
            shareHelper.share(channel, shareTitle, shareText, chooseStyleActivity.shareBitmap,
                    shareUrl);
            break;
        case WEIXIN_CIRCLE:
            WXEntryActivity.setSharing(true);
            // WEIXIN_CIRCLE reverses the order: shareText goes in the title slot and shareTitle in
            // the text slot.
            shareHelper.share(channel, shareText, shareTitle, chooseStyleActivity.shareBitmap,
                    shareUrl);
            break;
        case QZONE:
        case QQ:
            shareHelper.share(channel, shareTitle, shareText, chooseStyleActivity.shareBitmap,
                    shareUrl);
            break;
        case SINA:
            WBEntryActivity.setSharing(true);
            // SINA gets an empty title and URL, and the URL is appended to the text.
            shareHelper.share(channel, "", shareText + shareUrl,
                    chooseStyleActivity.shareBitmap, "");
            break;
        default:
            break;
        }
    }

}
