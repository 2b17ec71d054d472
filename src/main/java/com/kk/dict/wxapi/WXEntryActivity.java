/*
 * Receives the SDK's callback intent, passes it to onResp through handleIntent and finishes at
 * once. Auth responses go to the WechatLogin singleton: on success a new thread runs
 * handleAuthCode, and on any other error code the registered callback, if there is one, gets
 * onLoginFailure. Every other response type is treated as a share result and is broadcast only
 * while the static sharing flag is set, which is then cleared. WBEntryActivity reuses
 * sendShareResult, so listeners see one action and one extra for both share paths.
 */
package com.kk.dict.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.kk.dict.utils.WechatLogin;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信回到 app 的入口。微信按包名找 com.kk.dict.cidian.wxapi.WXEntryActivity，清单里以这个名字做本类的别名。
 * 登录：授权码交给 WechatLogin.handleAuthCode（会联网，在后台线程），拒绝或取消时告诉登录回调失败。
 * 分享：setSharing(true) 之后的一次分享结果以广播报告（share_result 1 成功，2 取消，3 出错）。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	public static final String ACTION_SHARE_RESULT = "com.kk.dict.cidian.action.broadcast_share_result";
	public static final String PARAM_SHARE_RESULT = "share_result";

	private static boolean sharing;

	public static void setSharing(boolean isSharing) {
		sharing = isSharing;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity has no layout; it finishes right after handing the intent to the SDK.
		WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp instanceof SendAuth.Resp) {
			final String code = ((SendAuth.Resp) resp).code;
			if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
				// The code is captured as a final local so the thread can read it; nothing here
				// waits for the thread or reports its outcome.
				new Thread(new Runnable() {
					@Override
					public void run() {
						WechatLogin.getInstance().handleAuthCode(code);
					}
				}).start();
			} else if (WechatLogin.getInstance().getCallback() != null) {
				WechatLogin.getInstance().getCallback().onLoginFailure();
			}
		} else if (sharing) {
			sharing = false;
			// ERR_OK gives 1 and ERR_USER_CANCEL gives 2; any other code, such as a denied or
			// failed send, gives 3.
			sendShareResult(this, resp.errCode == BaseResp.ErrCode.ERR_OK ? 1
					: resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? 2 : 3);
		}
	}

	/**
	 * Package-private so that WBEntryActivity reports through the same action. The broadcast goes
	 * through LocalBroadcastManager, so receivers must register there and not with
	 * Context.registerReceiver.
	 */
	static void sendShareResult(Context context, int result) {
		Intent intent = new Intent(ACTION_SHARE_RESULT);
		intent.putExtra(PARAM_SHARE_RESULT, result);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
	}
}
