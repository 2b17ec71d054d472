/*
 * Wraps the Tencent QQ SDK for login, logout and user-profile lookup. The Tencent instance is
 * static: the first helper constructed creates it, and later helpers and UserInfoListener reuse
 * it, so a helper must be built before anything reads QQLoginHelper.tencent. login and
 * fetchUserInfo branch on DebugUtils.isDebuggable(). A successful login writes the openid, access
 * token and expiry into the "qq_login" SharedPreferences, which getOpenId reads and clearLoginInfo
 * overwrites. Results reach callers asynchronously through LoginCallback and UserInfoCallback.
 */
package com.kk.dict.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.kk.dict.user.account.UserProfile;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class QQLoginHelper {

    private static final String TAG = "qq_util";
    private static final String EMPTY = "";
    private static final boolean ENABLED = true;
    Context context;
    static Tencent tencent;

    public QQLoginHelper(Context context) {
        this.context = context;
        // Created with the application context, so the shared instance does not hold this helper's
        // context.
        if (tencent == null) {
            tencent = Tencent.createInstance(QQ_APP_ID, this.context.getApplicationContext());
        }
    }

    /**
     * Asks the SDK's session, not the stored preferences.
     */
    public boolean isLoggedIn() {
        return tencent.isSessionValid();
    }

    public String getOpenId() {
        // KEY_OPENID has the same value as KEY_USER_OPENID, so this returns what a login wrote, or
        // "" if nothing is stored.
        SharedPreferences pref = context.getSharedPreferences("qq_login", Context.MODE_PRIVATE);
        return pref.getString(KEY_OPENID, "");
    }

    public void clearLoginInfo(String uid) {
        SharedPreferences pref = context.getSharedPreferences("qq_login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Overwrites the values instead of removing the keys, and commit writes synchronously. The
        // SDK session is left alone; logout ends it.
        editor.putString(KEY_USER_OPENID, "");
        editor.putString(KEY_USER_ACCESS_TOKEN, "");
        editor.putString(KEY_USER_EXPIRES_IN, "");
        editor.commit();
    }

    public void fetchUserInfo(UserInfoCallback callback) {
        // Both branches issue the same user-info request through the SDK, answered via
        // UserInfoListener.
        if (DebugUtils.isDebuggable()) {
            requestUserInfoFromQQ(callback);
        } else {
            Log.v(LOG_TAG, "QQUtil.getUserInfo()  =从qq端获取信息 ");
            UserInfo info = new UserInfo(context, tencent.getQQToken());
            info.getUserInfo(new UserInfoListener(this, callback));
        }
    }

    public void login(LoginCallback callback, Activity activity) {
        // Debuggable builds skip the SDK login screen and go through fakeLogin.
        if (DebugUtils.isDebuggable()) {
            fakeLogin(callback);
        } else {
            // Without a valid session, the SDK login UI opens on the given activity and reports to
            // LoginListener. With one, success is reported at once with the SDK's openid and
            // nothing is written to preferences.
            if (!tencent.isSessionValid()) {
                Log.v(LOG_TAG, "QQUtil.doQQLogin()  =用户没有登录，执行登录 ");
                tencent.login(activity, SCOPE_SIMPLE_USERINFO, new LoginListener(callback));
            } else {
                Log.v(LOG_TAG, "QQUtil.doQQLogin()  =用户已经登录 ");
                callback.onLoginSuccess(tencent.getOpenId());
            }
        }
    }

    public void logout() {
        if (tencent.isSessionValid()) {
            tencent.logout(context);
            Log.v(LOG_TAG, "QQUtil.logout()  = qq退出 ");
        } else {
            Log.v(LOG_TAG, "QQUtil.logout()  = qq不用退出 ");
        }
    }

    public void requestUserInfoFromQQ(final UserInfoCallback callback) {
        Log.v(LOG_TAG, "QQUtil.getUserInfo()  =从qq端获取信息 ");
        UserInfo info = new UserInfo(context, tencent.getQQToken());
        info.getUserInfo(new UserInfoListener(this, callback));
    }

    public void fakeLogin(LoginCallback callback) {
        // Reports success with the EMPTY uid before saving, then stores that uid with the fixed
        // token "33" and expiry "44". A valid session is handled as in login.
        if (!tencent.isSessionValid()) {
            Log.v(LOG_TAG, "QQUtil.doQQLogin()  =用户没有登录，执行登录 ");
            UserProfile info = new UserProfile();
            info.uid = EMPTY;
            info.type = UserProfile.TYPE_DEFAULT;
            callback.onLoginSuccess(info.uid);

            SharedPreferences pref = context.getSharedPreferences("qq_login", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString(KEY_USER_OPENID, info.uid);
            editor.putString(KEY_USER_ACCESS_TOKEN, "33");
            editor.putString(KEY_USER_EXPIRES_IN, "44");
            editor.commit();
        } else {
            Log.v(LOG_TAG, "QQUtil.doQQLogin()  =用户已经登录 ");
            callback.onLoginSuccess(tencent.getOpenId());
        }
    }

    private static final String SCOPE_SIMPLE_USERINFO = "get_simple_userinfo";

    private static final String KEY_USER_OPENID = "openid";
    private static final String KEY_USER_ACCESS_TOKEN = "access_token";
    private static final String KEY_USER_EXPIRES_IN = "expires_in";
    private static final String KEY_OPENID = "openid";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";
    private static final String KEY_EXPIRES = "expires_in";
    private static final String KEY_FIGURE_URL = "figureurl_qq_2";
    private static final String KEY_NICKNAME = "nickname";
    private static final String KEY_GENDER = "gender";
    private static final String KEY_PROVINCE = "province";
    private static final String KEY_CITY = "city";
    private static final String PREF_QQ_LOGIN = "qq_login";

    private static final String LOG_TAG = "CustomViewAbove";

    /**
     * onLoginSuccess receives the openid. LoginListener calls none of these methods when the
     * response lacks a field.
     */
    public interface LoginCallback {

        public void onLoginSuccess(String openId);

        public void onCancelled();

        public void onFailed();
    }

    public interface UserInfoCallback {

        public void onUserInfo(UserProfile info);

        public void onCancelled();

        public void onFailed();
    }

    private static final String QQ_APP_ID = "";

    /**
     * Saves the login response before notifying the callback, so the callback can already read the
     * new id through getOpenId.
     */
    private class LoginListener implements IUiListener { // qq登录监听器

        private LoginCallback callback;

        public LoginListener(final LoginCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onComplete(Object arg0) {
            try { // 将返回的值转换成json对象
                Log.v(LOG_TAG, "QQUtil.LoginUiListener.onComplete()  = 登录成功，保存openid到本地");
                // The cast expects the SDK to deliver a JSONObject. A missing openid, access_token
                // or expires_in throws JSONException, which is logged, and no callback method
                // runs.
                JSONObject jsonObject = (JSONObject) arg0;
                String uid = jsonObject.getString(KEY_USER_OPENID);
                String token = jsonObject.getString(KEY_USER_ACCESS_TOKEN);
                String expire = jsonObject.getString(KEY_USER_EXPIRES_IN);

                SharedPreferences pref = context.getSharedPreferences("qq_login", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(KEY_USER_OPENID, uid);
                editor.putString(KEY_USER_ACCESS_TOKEN, token);
                editor.putString(KEY_USER_EXPIRES_IN, expire);
                editor.commit();

                callback.onLoginSuccess(uid);
            } catch (JSONException e) {
                Log.v(LOG_TAG, "QQUtil.LoginUiListener.onComplete()  = 保存openid到本地异常");
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError arg0) {
            Log.v(LOG_TAG, "QQUtil.LoginUiListener.onError()  = qq登录失败");
            callback.onFailed();
        }

        @Override
        public void onCancel() {
            Log.v(LOG_TAG, "QQUtil.LoginUiListener.onCancel()  =qq登录取消 ");
            callback.onCancelled();
        }
    }
}
