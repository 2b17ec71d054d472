package com.kk.dict.activity;

import com.kk.dict.cidian.R;
import com.kk.dict.utils.ShareHelper.ShareChannel;
import com.kk.dict.view.ShareDialog.ShareDialogListener;

/**
 * Routes each share channel to shareHelper. The title always comes from the activity's shareTitle,
 * and this listener's own shareText goes in the text slot. Channels not listed do nothing.
 */
class NewsDetailShareListener implements ShareDialogListener {

    final NewsDetailActivity newsDetailActivity;
    final String shareText;
    final String shareUrl;

    NewsDetailShareListener(NewsDetailActivity activity, String text, String url) {
        newsDetailActivity = activity;
        shareText = text;
        shareUrl = url;
    }

    @Override
    public void onShare(ShareChannel channel) {
        if (channel == ShareChannel.WEIXIN_CIRCLE) {
            newsDetailActivity.shareHelper.share(channel, newsDetailActivity.shareTitle,
                    shareText, newsDetailActivity.thumbUrl,
                    shareUrl);
        } else if (channel == ShareChannel.WEIXIN) {
            newsDetailActivity.shareHelper.share(channel, newsDetailActivity.shareTitle,
                    shareText, newsDetailActivity.thumbUrl,
                    shareUrl);
        } else if (channel == ShareChannel.SINA) {
            // SINA alone prefixes the share_content_other string to shareUrl and sends that as
            // the text.
            final String sinaText = newsDetailActivity.context.getString(R.string.share_content_other) + shareUrl;
            newsDetailActivity.shareHelper.share(channel, newsDetailActivity.shareTitle,
                    sinaText, newsDetailActivity.thumbUrl,
                    shareUrl);
        } else if (channel == ShareChannel.QZONE) {
            newsDetailActivity.shareHelper.share(channel, newsDetailActivity.shareTitle,
                    shareText, newsDetailActivity.thumbUrl,
                    shareUrl);
        } else if (channel == ShareChannel.QQ) {
            newsDetailActivity.shareHelper.share(channel, newsDetailActivity.shareTitle,
                    shareText, newsDetailActivity.thumbUrl,
                    shareUrl);
        }
    }

}
