// Stand-in for the Tencent QQ SDK (sign-in and sharing): no QQ, no network. login answers at once, as the QQ screen
// does when the user agrees, with the sample user "qq_stand_in", whose session then stays valid until logout;
// shares answer completed. There is never a result to pick up in onActivityResultData.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
	private static final String OPEN_ID = "qq_stand_in";
	private final QQToken token;
	private boolean session;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public boolean isSessionValid() {
		return session;
	}

	public String getOpenId() {
		return session ? OPEN_ID : null;
	}

	public String getAppId() {
		return token.appId;
	}

	public QQToken getQQToken() {
		return token;
	}

	/** Answers later on the main thread, as the QQ screen does. */
	public void login(Activity activity, String scope, final IUiListener listener) {
		final JSONObject response = new JSONObject();
		try {
			response.put("openid", OPEN_ID).put("access_token", "stand_in_token").put("expires_in", "7776000");
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		session = true;
		answer(listener, response);
	}

	public void logout(Context context) {
		session = false;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		answer(listener, new JSONObject());
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		answer(listener, new JSONObject());
	}

	/**
	 * Always false and never calls the listener, whereas the QQ SDK parses the result of its
	 * screen here and passes it on.
	 */
	public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
		return false;
	}

	private static void answer(final IUiListener listener, final Object response) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
