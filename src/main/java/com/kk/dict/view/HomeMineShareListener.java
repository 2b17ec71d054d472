/*
 * Builds the invite share for the chosen channel from the app name, the invite text and a fixed
 * download link, then passes it to the owning HomeMineView's shareHelper. The channels differ only
 * in how the title, text, image and link are filled in.
 */
package com.kk.dict.view;

import com.kk.dict.cidian.R;
import com.kk.dict.utils.ShareHelper.ShareChannel;

/**
 * “我的”面板里邀请好友：各渠道都分享下载页，做法同 ChooseStyleInviteShareListener。
 */
public class HomeMineShareListener implements ShareDialog.ShareDialogListener {
	private static final String DOWNLOAD_URL = "http://dict.example/client/autodownload";

	/**
	 * Owning panel; its context and shareHelper are read on every share.
	 */
	final HomeMineView view;

	public HomeMineShareListener(HomeMineView view) {
		this.view = view;
	}

	@Override
	public void onShare(ShareChannel channel) {
		String title = view.context.getString(R.string.app_internal_name);
		String text = view.context.getString(R.string.home_mine_invite_text);
		if (channel == ShareChannel.WEIXIN_CIRCLE) {
			// 朋友圈只显示标题，标题用邀请语
			view.shareHelper.share(channel, text, text, R.drawable.share_image, DOWNLOAD_URL);
		} else if (channel == ShareChannel.SINA) {
			// 微博只发文字，链接接在后面
			view.shareHelper.share(channel, "", text + DOWNLOAD_URL, R.drawable.share_image, "");
		} else if (channel == ShareChannel.QQ) {
			// QQ gets its own share image; the other fields are the same as in the default branch.
			view.shareHelper.share(channel, title, text, R.drawable.share_image_qq, DOWNLOAD_URL);
		} else {
			// Every other channel gets the app name as title, the invite text, the default image
			// and the link.
			view.shareHelper.share(channel, title, text, R.drawable.share_image, DOWNLOAD_URL);
		}
	}
}
