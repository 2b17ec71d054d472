/*
 * Runs a WeChat OAuth login and keeps the result in the account store. login reuses a locally
 * saved account when one exists; otherwise it asks the installed app for an authorization code.
 * handleAuthCode exchanges that code for an access token and open id, then looks the account up
 * locally, then on the server, then at the user-info endpoint. A found account becomes current and
 * the callback hears success; persistLogin then uploads the avatar and the account and saves it.
 * The singleton keeps the callback and the context from the last login call, and the later steps
 * depend on both.
 */
package com.kk.dict.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.kk.dict.cidian.R;
import com.kk.dict.analytics.EventLogger;
import com.kk.dict.user.HttpClient;
import com.kk.dict.user.account.AccountManager;
import com.kk.dict.user.account.AccountPrefs;
import com.kk.dict.user.account.AccountRemote;
import com.kk.dict.user.account.WxAccount;
import com.kk.dict.user.avatar.AvatarUploader;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class WechatLogin {
    private static final String WX_TOKEN_URL = "https://api.weixin.qq.com/sns/oauth2/access_token?";
    private static final String WX_USERINFO_URL = " https://api.weixin.qq.com/sns/userinfo?";

    private static final String PARAM_APPID = "appid";
    private static final String PARAM_SECRET = "secret";
    private static final String PARAM_CODE = "code";
    private static final String PARAM_GRANT_TYPE = "grant_type";
    private static final String PARAM_ACCESS_TOKEN = "access_token";
    private static final String PARAM_OPENID = "openid";
    private static final String APP_SECRET = "YOUR_WX_APP_SECRET";
    
    public static final String LOG_TAG = "WX_EntryActivity";
    private static WechatLogin instance = null;
    /**
     * Set only by login. handleAuthCode, the parse steps and persistLogin use it, so login must
     * run first in the same process or these calls get a null context.
     */
    private static Context appContext = null;
    /**
     * Kept across attempts, so one callback serves every login until it is replaced.
     */
    LoginCallback callback;

    private WechatLogin() {
    }

    /**
     * Created on the first call and reused afterwards.
     */
    public static WechatLogin getInstance() {
        if (instance == null) {
            instance = new WechatLogin();
        }
        return instance;
    }

    public void login(Context context) {
        appContext = context;
        // 重新登录
        String openId = AccountPrefs.getWxOpenId(appContext);
        WxAccount wxAccount = AccountPrefs.loadWxAccount(appContext, openId);

        // The stored open id and the loaded account's open id must both be non-empty to skip
        // authorization; otherwise a fresh code is requested.
        if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(wxAccount.openId)) {
            AccountManager.getInstance().setWxAccount(wxAccount);
            AccountPrefs.setAccountType(appContext, WxAccount.TYPE_WECHAT);
            notifySuccess();
        } else {
            SendAuth.Req req = new SendAuth.Req();
            IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID", false);
            // Without the app installed no code can arrive, so the user is told and the failure
            // callback fires at once.
            if (!api.isWXAppInstalled()) {
                Toast.makeText(appContext, R.string.pls_install_wx, Toast.LENGTH_SHORT).show();
                notifyFailure();
            } else {
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                // Nothing is notified here; success or failure is reported only after the code
                // reaches handleAuthCode.
                api.sendReq(req);
            }
        }
    }

    public void setCallback(LoginCallback l) {
        callback = l;
    }

    public LoginCallback getCallback() {
        return callback;
    }

    /**
     * 从授权码登录
     */
    public void handleAuthCode(String code) {
        // Ref works as an out-parameter: HttpClient.get stores the body in resp.value and returns
        // the HTTP status.
        Ref<String> resp = new Ref<String>(null);
        String url = WX_TOKEN_URL + PARAM_APPID + '=' + "YOUR_WX_APP_ID" + '&' + PARAM_SECRET + '=' +
                APP_SECRET + '&' + PARAM_CODE + '=' + code + '&' + PARAM_GRANT_TYPE + "=authorization_code";
        int code2 = HttpClient.get(url, resp);
        // The call proceeds only with a 200 status and a non-empty body; anything else reports
        // failure.
        if (code2 == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(resp.value)) {
            parseTokenResponse(resp.value);
        } else {
            notifyFailure();
        }
    }

    private void parseTokenResponse(String resp) {
        try {
            JSONObject json = new JSONObject(resp);
            // getString throws JSONException when a key is absent, for example a reply with no
            // access_token, and the catch then reports failure.
            String accessToken = json.getString(PARAM_ACCESS_TOKEN);
            String openId = json.getString(PARAM_OPENID);
            // The open id is stored before the lookup so that later login and restoreLogin calls
            // find this account.
            AccountPrefs.setWxOpenId(appContext, openId);
            WxAccount wxAccount = AccountPrefs.loadWxAccount(appContext, openId);
            // A cached account with an open id skips every further network call.
            if (wxAccount == null || TextUtils.isEmpty(wxAccount.openId)) {
                loginWithToken(accessToken, openId);
            } else {
                AccountManager.getInstance().setWxAccount(wxAccount);
                AccountPrefs.setAccountType(appContext, WxAccount.TYPE_WECHAT);
                notifySuccess();
            }

        } catch (JSONException e) {
            notifyFailure();
            e.printStackTrace();
        }

    }

    private void loginWithToken(String accessToken, String openId) {
        // The server copy is tried first, and the profile is fetched from the user-info endpoint
        // only when the server has none.
        WxAccount wxAccount = AccountRemote.getInstance().fetchWxAccount(openId);
        if (wxAccount == null) {
            wxAccount = fetchUserInfo(accessToken, openId);
            if (wxAccount != null) {
                // Province and city from the profile are blanked, so an account new to the server
                // is stored with both empty.
                wxAccount.province = "";
                wxAccount.city = "";
            }
        }
        if (wxAccount != null && !TextUtils.isEmpty(wxAccount.openId)) {
            // Account info obtained.
            AccountManager.getInstance().setWxAccount(wxAccount);
            AccountPrefs.setAccountType(appContext, WxAccount.TYPE_WECHAT);
            // The callback fires before persistLogin, so listeners hear success while the avatar
            // and account uploads are still to run on this thread.
            notifySuccess();
            persistLogin(wxAccount);
        } else {
            notifyFailure();
        }
    }

    public void persistLogin(WxAccount wxAccount) {
        // The avatar goes first, and its returned URL replaces headImgUrl. The account is uploaded
        // only if that URL is non-empty. The local save, account type and current account are set
        // whatever the uploads return.
        wxAccount.headImgUrl = AvatarUploader.getInstance()
                .uploadAvatar(wxAccount.openId, wxAccount.headImgUrl);
        if (!TextUtils.isEmpty(wxAccount.headImgUrl)
                && AccountRemote.getInstance().uploadWxAccount(wxAccount)) {
            // Only a successful upload sets this flag, and restoreLogin retries when it is unset.
            AccountPrefs.setWxUploadSuccess(appContext, wxAccount.openId, true);
        }
        AccountPrefs.saveWxAccount(appContext, wxAccount);
        AccountPrefs.setAccountType(appContext, WxAccount.TYPE_WECHAT);
        AccountManager.getInstance().setWxAccount(wxAccount);
    }

    public void saveInBackground(final WxAccount wxAccount, Context appContext) {
        // Each call starts its own thread, so repeated calls for one account each upload and save
        // independently.
        SaveLoginTask saveLoginTask = new SaveLoginTask(this, wxAccount, appContext);
        Thread acceptThread = new Thread(saveLoginTask);
        acceptThread.start();
    }

    private WxAccount fetchUserInfo(String accessToken, String openId) {
        Ref<String> resp = new Ref<String>(null);
        String url = WX_USERINFO_URL + PARAM_ACCESS_TOKEN + '=' + accessToken + '&' +
                PARAM_OPENID + '=' + openId;
        // This follows the same pattern as handleAuthCode: a 200 status with a non-empty body is
        // parsed, and anything else gives null.
        if (HttpClient.get(url, resp) == HttpURLConnection.HTTP_OK && !TextUtils.isEmpty(resp.value)) {
            return parseUserInfo(resp.value);
        }
        return null;
    }

    private WxAccount parseUserInfo(String resp) {
        // result stays null until every field has parsed, so a reply missing any key yields null
        // rather than a partly filled account.
        WxAccount result = null;
        WxAccount ret = new WxAccount();
        try {
            JSONObject json = new JSONObject(resp);
            ret.openId = json.getString("openid");
            if (TextUtils.isEmpty(ret.openId)) {
                return null;
            }
            ret.type = WxAccount.TYPE_WECHAT;
            ret.nickName = json.getString("nickname");
            // getInt accepts a number or a numeric string; any other value throws JSONException.
            ret.sex = json.getInt("sex");
            ret.province = json.getString("province");
            ret.headImgUrl = json.getString("headimgurl");
            ret.city = json.getString("city");
            ret.country = json.getString("country");
            result = ret;
        } catch (JSONException e) {
            StackTraceElement stk = new Throwable().getStackTrace()[0];
            EventLogger.logError(stk.getFileName() + ":" + stk.getLineNumber(), e.toString());
        }
        return result;
    }

    public void restoreLogin(Context context) {
        // Loads the account for the saved open id into AccountManager. If that account has an open
        // id whose upload never succeeded, the upload and save are retried on a background thread.
        AccountManager.getInstance().setWxAccount(AccountPrefs.loadWxAccount(context,
                        AccountPrefs.getWxOpenId(context))
                );
        if (AccountManager.getInstance().getWxAccount(context) != null
                && !TextUtils.isEmpty(AccountManager.getInstance().getWxAccount(context).openId)
                && !AccountPrefs.isUploadSuccess(context, AccountManager.getInstance().getWxAccount(context).openId)) {
            saveInBackground(AccountManager.getInstance().getWxAccount(context), context);
        }
    }

    private void notifyFailure() {
        // With no callback registered, the outcome goes unreported.
        if (callback != null) {
            callback.onLoginFailure();
        }
    }

    private void notifySuccess() {
        if (callback != null) {
            callback.onLoginSuccess();
        }
    }

    public static interface LoginCallback  {
        void onLoginSuccess();

        void onLoginFailure();
    }
}
