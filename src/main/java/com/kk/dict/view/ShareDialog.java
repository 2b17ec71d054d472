/*
 * Dialog that registers one click handler on every channel view. It maps the clicked view's id to
 * a ShareChannel by its position in CHANNEL_IDS. It always closes on a channel click; with no
 * listener set, the click only closes it.
 */
package com.kk.dict.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.utils.ShareHelper.ShareChannel;

/**
 * 分享面板：标题和五个渠道（微信好友、朋友圈、QQ、QQ空间、新浪微博），点一个渠道即关闭并交给 ShareDialogListener。
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
	/** 与 ShareChannel 的次序相同 */
	private static final int[] CHANNEL_IDS = {R.id.share_weixin, R.id.share_weixin_circle, R.id.share_qq,
			R.id.share_qzone, R.id.share_sina};

	public interface ShareDialogListener {
		void onShare(ShareChannel channel);
	}

	private ShareDialogListener listener;

	public ShareDialog(Context context) {
		this(context, R.string.share_title);
	}

	/**
	 * titleRes is a string resource for the heading; the one-argument constructor passes
	 * share_title.
	 */
	public ShareDialog(Context context, int titleRes) {
		super(context, R.style.ConfirmDialog);
		setContentView(R.layout.dialog_share);
		((TextView) findViewById(R.id.share_dialog_title)).setText(titleRes);
		for (int id : CHANNEL_IDS) {
			findViewById(id).setOnClickListener(this);
		}
	}

	public void setShareListener(ShareDialogListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		for (int i = 0; i < CHANNEL_IDS.length; i++) {
			if (v.getId() == CHANNEL_IDS[i] && listener != null) {
				// Position i in CHANNEL_IDS selects values()[i]; the third id, share_qq, gives
				// values()[2]. Reordering either list changes which channel is reported.
				listener.onShare(ShareChannel.values()[i]);
			}
		}
	}
}
