/*
 * Turns a channel picked in a share dialog into an invite share through ShareHelper.share. Its
 * strings come from the activity's resources, which it reaches through the invite click listener's
 * chooseStyleActivity field. Every branch sends the same download address, either as the URL
 * argument or inside the text. A channel other than the five checked falls through and shares
 * nothing.
 */
package com.kk.dict.activity;

import com.kk.dict.cidian.R;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.utils.ShareHelper.ShareChannel;
import com.kk.dict.view.ShareDialog;

class ChooseStyleInviteShareListener implements ShareDialog.ShareDialogListener{

    final ChooseStyleActivity.InviteClickListener chooseStyleHolder;
    final ShareHelper shareHelper;

    ChooseStyleInviteShareListener(ChooseStyleActivity.InviteClickListener listener, ShareHelper helper) {
        chooseStyleHolder = listener;
        shareHelper = helper;
    }

    @Override
    public void onShare(ShareChannel channel) {
        // WEIXIN_CIRCLE uses style_invite_share for both the title and the text, while WEIXIN,
        // QZONE and QQ take their title from app_internal_name.
        if (channel == ShareChannel.WEIXIN_CIRCLE) {
            final String title = chooseStyleHolder.chooseStyleActivity
                    .getString(R.string.style_invite_share);
            final String text = chooseStyleHolder.chooseStyleActivity
                    .getString(R.string.style_invite_share);
            shareHelper.share(channel, title, text,
                    R.drawable.share_image,
                    "http://dict.example/client/autodownload");
        } else if (channel == ShareChannel.WEIXIN) {
            final String title = chooseStyleHolder.chooseStyleActivity
                    .getString(R.string.app_internal_name);
            final String text = chooseStyleHolder.chooseStyleActivity
                    .getString(R.string.style_invite_share);
            shareHelper.share(channel, title,
                    text, R.drawable.share_image,
                    "http://dict.example/client/autodownload");
        } else if (channel == ShareChannel.SINA) {
            // SINA is the only channel that puts the address in the text and passes empty strings
            // for the title and URL. The string is joined with plain concatenation, so an invite
            // string S is sent as S followed directly by the address, with no space.
            final String text = chooseStyleHolder.chooseStyleActivity
                    .getString(R.string.style_invite_share)
                    + "http://dict.example/client/autodownload";
            shareHelper.share(channel, "", text,
                    R.drawable.share_image, "");
        } else if (channel == ShareChannel.QZONE) {
            final String title = chooseStyleHolder.chooseStyleActivity
                    .getString(R.string.app_internal_name);
            final String text = chooseStyleHolder.chooseStyleActivity
                    .getString(R.string.style_invite_share);
            shareHelper.share(channel, title,
                    text, R.drawable.share_image,
                    "http://dict.example/client/autodownload");
        } else if (channel == ShareChannel.QQ) {
            final String title = chooseStyleHolder.chooseStyleActivity
                    .getString(R.string.app_internal_name);
            final String text = chooseStyleHolder.chooseStyleActivity
                    .getString(R.string.style_invite_share);
            // QQ is the only channel that shares the share_image_qq drawable; the others use
            // share_image.
            shareHelper.share(channel, title,
                    text, R.drawable.share_image_qq,
                    "http://dict.example/client/autodownload");
        }
    }

}
