package com.kk.dict.activity;

import com.kk.dict.cidian.R;
import com.kk.dict.utils.ShareHelper.ShareChannel;
import com.kk.dict.view.ShareDialog.ShareDialogListener;

/**
 * Routes each share channel to shareHelper. The title always comes from the activity's shareTitle,
 * and this listener's own shareTitle goes in the text slot. Channels not listed do nothing.
 */
class NewsDetailShareListener implements ShareDialogListener {

    final NewsDetailActivity newsDetailActivity;
    final String shareTitle;
    final String shareContent;

    NewsDetailShareListener(NewsDetailActivity activity, String title, String content) {
        newsDetailActivity = activity;
        shareTitle = title;
        shareContent = content;
    }

    @Override
    public void onShare(ShareChannel channel) {
        if (channel == ShareChannel.WEIXIN_CIRCLE) {
            newsDetailActivity.shareHelper.share(channel, newsDetailActivity.shareTitle,
                    shareTitle, newsDetailActivity.thumbUrl,
                    shareContent);
        } else if (channel == ShareChannel.WEIXIN) {
            newsDetailActivity.shareHelper.share(channel, newsDetailActivity.shareTitle,
                    shareTitle, newsDetailActivity.thumbUrl,
                    shareContent);
        } else if (channel == ShareChannel.SINA) {
            // SINA alone prefixes the share_content_other string to shareContent and sends that as
            // the text.
            final String shareContent2 = newsDetailActivity.context.getString(R.string.share_content_other) + shareContent;
            newsDetailActivity.shareHelper.share(channel, newsDetailActivity.shareTitle,
                    shareContent2, newsDetailActivity.thumbUrl,
                    shareContent);
        } else if (channel == ShareChannel.QZONE) {
            newsDetailActivity.shareHelper.share(channel, newsDetailActivity.shareTitle,
                    shareTitle, newsDetailActivity.thumbUrl,
                    shareContent);
        } else if (channel == ShareChannel.QQ) {
            newsDetailActivity.shareHelper.share(channel, newsDetailActivity.shareTitle,
                    shareTitle, newsDetailActivity.thumbUrl,
                    shareContent);
        }
    }

}
