/*
 * The three public share overloads differ only in how the image arrives (bitmap, drawable resource
 * or URL). All of them pass through one private method that builds the request for the chosen
 * channel. A single IUiListener serves both the QQ requests and onActivityResult, so the host
 * Activity must forward its results for the callback to fire.
 */
package com.kk.dict.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.kk.dict.utils.share.ShareCallback;
import com.kk.dict.wxapi.WBEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * 分享一个链接到微信好友、朋友圈、QQ、QQ空间或新浪微博。
 * 微信的结果回到 WXEntryActivity，微博的结果回到 WBEntryActivity，两者发出分享结果广播；
 * QQ 和 QQ空间的结果交给构造时给的 ShareCallback（可无）。
 */
public class ShareHelper {
	public enum ShareChannel {
		WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA
	}

	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String QQ_APP_ID = "";

	private final Activity activity;
	private final ShareCallback callback;
	/**
	 * Shared by shareToQQ, shareToQzone and onActivityResult, so a returned result reaches the
	 * same callback.
	 */
	private final IUiListener qqListener = new QQShareListener();

	public ShareHelper(Activity activity) {
		this(activity, null);
	}

	public ShareHelper(Activity activity, ShareCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void share(ShareChannel channel, String title, String text, Bitmap image, String url) {
		share(channel, title, text, image, null, url);
	}

	public void share(ShareChannel channel, String title, String text, int imageRes, String url) {
		// decodeResource gives null when the resource cannot be decoded, and the WeChat message
		// then has no thumbnail.
		share(channel, title, text, BitmapFactory.decodeResource(activity.getResources(), imageRes), null, url);
	}

	public void share(ShareChannel channel, String title, String text, String imageUrl, String url) {
		share(channel, title, text, null, imageUrl, url);
	}

	/**
	 * 微信带缩略图（image），QQ 带图片地址（imageUrl），微博只发文字。
	 */
	private void share(ShareChannel channel, String title, String text, Bitmap image, String imageUrl, String url) {
		if (channel == ShareChannel.WEIXIN || channel == ShareChannel.WEIXIN_CIRCLE) {
			WXWebpageObject page = new WXWebpageObject();
			page.webpageUrl = url;
			WXMediaMessage message = new WXMediaMessage(page);
			message.title = title;
			message.description = text;
			if (image != null) {
				ByteArrayOutputStream thumb = new ByteArrayOutputStream();
				// PNG ignores the quality argument. The whole bitmap is encoded, so its dimensions
				// set the thumbnail's byte count.
				image.compress(Bitmap.CompressFormat.PNG, 100, thumb);
				message.thumbData = thumb.toByteArray();
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current epoch milliseconds serve as the request's transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = message;
			// WEIXIN goes to a chat session; WEIXIN_CIRCLE goes to the timeline.
			req.scene = channel == ShareChannel.WEIXIN ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
			WXAPIFactory.createWXAPI(activity, WX_APP_ID, false).sendReq(req);
		} else if (channel == ShareChannel.SINA) {
			Intent intent = new Intent(activity, WBEntryActivity.class);
			// Only the text reaches WBEntryActivity; title, url and images are not passed.
			intent.putExtra(Intent.EXTRA_TEXT, text);
			activity.startActivity(intent);
		} else {
			Bundle params = new Bundle();
			params.putString("title", title);
			params.putString("summary", text);
			params.putString("targetUrl", url);
			Tencent tencent = Tencent.createInstance(QQ_APP_ID, activity.getApplicationContext());
			if (channel == ShareChannel.QQ) {
				// QQ takes a single image URL string, which may be null.
				params.putString("imageUrl", imageUrl);
				tencent.shareToQQ(activity, params, qqListener);
			} else {
				// Qzone takes a list instead, which is empty when there is no image URL.
				ArrayList<String> images = new ArrayList<String>();
				if (imageUrl != null) {
					images.add(imageUrl);
				}
				params.putStringArrayList("imageUrl", images);
				tencent.shareToQzone(activity, params, qqListener);
			}
		}
	}

	/**
	 * QQ 的分享结果经宿主 Activity 的 onActivityResult 回来。
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the host Activity does not make this call, the QQ listener never runs.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
	}

	/**
	 * Maps QQ results to the optional callback. The response and error details are not passed on,
	 * and with no callback the results are dropped.
	 */
	private class QQShareListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			if (callback != null) {
				callback.onComplete();
			}
		}

		@Override
		public void onError(UiError error) {
			if (callback != null) {
				callback.onError();
			}
		}

		@Override
		public void onCancel() {
			if (callback != null) {
				callback.onCancel();
			}
		}
	}
}
