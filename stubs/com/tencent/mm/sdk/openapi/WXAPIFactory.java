// Stand-in for the WeChat SDK: no WeChat app and no network. A request is answered at once as WeChat answers it,
// by starting the app's <package>.wxapi.WXEntryActivity with the response in its extras: sign-in gives the
// code "stand_in_code", a share succeeds. handleIntent reads that response back and hands it on.
// lastRequest keeps the last request as WeChat received it (a share's title, text and thumbnail).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	private static final String COMMAND_TYPE = "_wxapi_command_type";
	private static final String ERR_CODE = "_wxapi_baseresp_errcode";
	private static final String AUTH_CODE = "_wxapi_sendauth_resp_token";
	private static final String AUTH_STATE = "_wxapi_sendauth_resp_state";
	public static BaseReq lastRequest;

	/**
	 * appId and checkSignature are ignored; the WeChat SDK, with checkSignature set, checks the
	 * WeChat app's signature.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Answers true even when isWXAppInstalled is false, whereas the WeChat SDK cannot
				// deliver a request without the WeChat app.
				lastRequest = req;
				boolean auth = req instanceof SendAuth.Req;
				Intent intent = new Intent().setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(COMMAND_TYPE, auth ? 1 : 2);
				intent.putExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
				if (auth) {
					intent.putExtra(AUTH_CODE, "stand_in_code");
					intent.putExtra(AUTH_STATE, ((SendAuth.Req) req).state);
				}
				context.startActivity(intent);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(COMMAND_TYPE)) {
					return false;
				}
				BaseResp resp;
				if (intent.getIntExtra(COMMAND_TYPE, 0) == 1) {
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.code = intent.getStringExtra(AUTH_CODE);
					auth.state = intent.getStringExtra(AUTH_STATE);
					resp = auth;
				} else {
					resp = new SendMessageToWX.Resp();
				}
				resp.errCode = intent.getIntExtra(ERR_CODE, BaseResp.ErrCode.ERR_OK);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
