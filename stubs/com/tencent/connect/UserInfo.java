// Stand-in for the Tencent QQ SDK's user info request: no network; answers later on the main thread with the
// sample user's public profile (its avatar is on q.qlogo.cn, which the replacement server serves).
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
	/**
	 * context and token are dropped, unlike the QQ SDK, which asks for the token's user.
	 */
	public UserInfo(Context context, QQToken token) {
	}

	public void getUserInfo(final IUiListener listener) {
		final JSONObject response = new JSONObject();
		try {
			response.put("nickname", "QQ用户").put("gender", "男").put("province", "广东").put("city", "深圳")
					.put("figureurl_qq_2", "http://q.qlogo.cn/qqapp/stand_in/qq_stand_in/100");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
