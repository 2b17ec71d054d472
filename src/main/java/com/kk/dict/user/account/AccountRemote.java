/*
 * Exchanges account records with the storage server over HTTP: a GET fetches a record by id, and a
 * POST uploads one. Each request carries a token that AppHelper digests from SIGN_KEY, the id,
 * ACCOUNT_NAME and, for uploads, the JSON content. A fetched body is Base64-decoded, decrypted
 * with StringCipher and parsed into a UserProfile or WxAccount. Uploads send the JSON URL-encoded
 * as form parameters. HttpClient returns the status code directly, so each method waits for its
 * response, and every failure ends in null or false rather than an exception.
 */
package com.kk.dict.user.account;

import android.text.TextUtils;
import android.util.Base64;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.user.HttpClient;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.Ref;
import com.kk.dict.utils.StringCipher;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AccountRemote 用来与服务器通信，处理返回数据
 */

public class AccountRemote {
    private static AccountRemote instance;
    /**
     * Mixed into every token, so fetch and upload tokens both depend on it as well as on SIGN_KEY.
     */
    private static final String ACCOUNT_NAME = "kkdict_account";
    private static final String KEY_UID = "uid";
    private static final String KEY_CONTENT = "content";
    private static final String KEY_TOKEN = "token";

    private static final String SIGN_KEY = "YOUR_SIGN_KEY";
    private static final String GET_URL = "http://accounts.example/store/kkdict_account/get.do?";
    private static final String PUT_URL ="http://accounts.example/store/kkdict_account/put.do";

    private AccountRemote() {

    }

    public static AccountRemote getInstance() {
        if (instance == null) {
            instance = new AccountRemote();
        }
        return instance;
    }


    /**
     * The token is the digest of SIGN_KEY + uid + ACCOUNT_NAME. Returns null for a non-200 status,
     * an empty body, or content that does not decode or parse.
     */
    public UserProfile fetchUserProfile(String uid) {
        String url = GET_URL +
                KEY_UID + "=" + uid +
                "&" +KEY_TOKEN + "=" + AppHelper.digest((SIGN_KEY + uid + ACCOUNT_NAME).getBytes());
        Ref<String> result = new Ref<>(null);
        // Only exactly 200 counts; any other status, even another 2xx, gives null.
        if (200 == HttpClient.get(url, result) && !TextUtils.isEmpty(result.value)) {
            if (TextUtils.isEmpty(result.value)) {
                return null;
            }
            // Base64 decoding and decryption restore the JSON text. decryptBytes is given the full
            // decoded length.
            byte[] data = Base64.decode(result.value.getBytes(), Base64.DEFAULT);
            return data == null ? null : parseUserProfile(StringCipher.decryptBytes(data, data.length));
        } else {
            return null;
        }
    }

    /**
     * Sends the same request as fetchUserProfile, with the open id in the uid parameter. Both
     * kinds of record share one store and are told apart only by id.
     */
    public WxAccount fetchWxAccount(String wxId) {
        String url = GET_URL +
                KEY_UID + "=" + wxId +
                "&" +KEY_TOKEN + "=" + AppHelper.digest((SIGN_KEY + wxId + ACCOUNT_NAME).getBytes());
        Ref<String> result = new Ref<>(null);
        if (200 == HttpClient.get(url, result) && !TextUtils.isEmpty(result.value)) {
            if (TextUtils.isEmpty(result.value)) {
                return null;
            }
            byte[] data = Base64.decode(result.value.getBytes(), Base64.DEFAULT);
            return data == null ? null : parseWxAccount(StringCipher.decryptBytes(data, data.length));
        } else {
            return null;
        }
    }

    /**
     * Returns true only when the POST answers 200 with a body that parses as the integer 1. For
     * example, a body of "0" yields false, and "ok" yields false after the parse error is logged.
     */
    public boolean uploadUserProfile(UserProfile profile) {
        if (TextUtils.isEmpty(profile.uid)) {
            return false;
        }
        String jsonContent = userProfileToJson(profile);
        if (TextUtils.isEmpty(jsonContent)) {
            return false;
        }
        // The token is digested over the JSON text before URL-encoding, so the content signed and
        // the content sent differ only by that encoding.
        String finalToken = AppHelper.digest((SIGN_KEY + profile.uid + ACCOUNT_NAME + jsonContent).getBytes());
        String encodedUid = null, encodedContent = null, encodedToken = null;
        // UTF-8 is always supported by Java, so the catch is not expected to run. If it did, the
        // empty checks below would stop the request.
        try {
            encodedUid = URLEncoder.encode(profile.uid, "UTF-8");
            encodedContent = URLEncoder.encode(jsonContent, "UTF-8");
            encodedToken = URLEncoder.encode(finalToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            EventLogger.logError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), e.toString());
        }
        if (TextUtils.isEmpty(encodedUid) || TextUtils.isEmpty(encodedContent) || TextUtils.isEmpty(encodedToken)) {
            return false;
        }
        String targetUrl = PUT_URL;
        String params = KEY_UID + "=" + encodedUid +
                "&" + KEY_CONTENT + "=" + encodedContent +
                "&" + KEY_TOKEN + "=" + encodedToken;
        Ref<String> result = new Ref<>(null);
        // A null body is excluded here, so Integer.valueOf never sees null.
        if (200 == HttpClient.post(targetUrl, params, result) && result.value != null) {
            try {
                int status = Integer.valueOf(result.value).intValue();
                if (1 == status) {
                    return true;
                }
            } catch (NumberFormatException e) {
                StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
                EventLogger.logError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), e.toString());
            }
        }
        return false;
    }

    /**
     * Mirrors uploadUserProfile, keyed by openId and sent under the same uid parameter name.
     */
    public boolean uploadWxAccount(WxAccount wxAccount) {
        if (TextUtils.isEmpty(wxAccount.openId)) {
            return false;
        }
        String jsonContent = wxAccountToJson(wxAccount);
        if (TextUtils.isEmpty(jsonContent)) {
            return false;
        }
        String finalToken = AppHelper.digest((SIGN_KEY + wxAccount.openId + ACCOUNT_NAME + jsonContent).getBytes());
        String encodedUid = null, encodedContent = null, encodedToken = null;
        try {
            encodedUid = URLEncoder.encode(wxAccount.openId, "UTF-8");
            encodedContent = URLEncoder.encode(jsonContent, "UTF-8");
            encodedToken = URLEncoder.encode(finalToken, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            EventLogger.logError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), e.toString());
        }
        if (TextUtils.isEmpty(encodedUid) || TextUtils.isEmpty(encodedContent) || TextUtils.isEmpty(encodedToken)) {
            return false;
        }
        String targetUrl = PUT_URL;
        String params = KEY_UID + "=" + encodedUid +
                "&" + KEY_CONTENT + "=" + encodedContent +
                "&" + KEY_TOKEN + "=" + encodedToken;
        Ref<String> result = new Ref<>(null);
        if (200 == HttpClient.post(targetUrl, params, result) && result.value != null) {
            try {
                int status = Integer.valueOf(result.value).intValue();
                if (1 == status) {
                    return true;
                }
            } catch (NumberFormatException e) {
                StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
                EventLogger.logError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), e.toString());
            }
        }
        return false;
    }

    /**
     * Returns null when the JSON is invalid, when any expected key is missing or of the wrong type
     * (getString and getInt throw), or when uid is empty. A partly filled profile is never
     * returned.
     */
    private UserProfile parseUserProfile(String jsonContent) {
        UserProfile profile = new UserProfile();
        try {
            JSONObject o = new JSONObject(jsonContent);
            profile.uid = o.getString(UserProfile.KEY_UID);
            if (TextUtils.isEmpty(profile.uid)) {
                profile = null;
            } else {
                profile.type = o.getInt(UserProfile.KEY_TYPE);
                profile.nickName = o.getString(UserProfile.KEY_NICK_NAME);
                profile.sex = o.getInt(UserProfile.KEY_SEX);
                profile.age = o.getInt(UserProfile.KEY_AGE);
                profile.studyMajor = o.getString(UserProfile.KEY_STUDY_MAJOR);
                profile.studyMinor = o.getString(UserProfile.KEY_STUDY_MINOR);
                profile.areaProvince = o.getString(UserProfile.KEY_AREA_PROVINCE);
                profile.areaCity = o.getString(UserProfile.KEY_AREA_CITY);
                profile.areaDistrict = o.getString(UserProfile.KEY_AREA_DISTRICT);
                profile.areaStreet = o.getString(UserProfile.KEY_AREA_STREET);
                profile.portraitUrl = o.getString(UserProfile.KEY_PORTRAIT_URL);
            }
        } catch (JSONException e) {
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            EventLogger.logError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), e.toString());
            profile = null;
        }
        return profile;
    }

    /**
     * Unlike parseUserProfile, this ignores any stored type and always sets TYPE_WECHAT.
     */
    private WxAccount parseWxAccount(String jsonContent) {
        WxAccount wxAccount = new WxAccount();
        try {
            JSONObject o = new JSONObject(jsonContent);
            wxAccount.openId = o.getString(WxAccount.KEY_OPENID);
            if (TextUtils.isEmpty(wxAccount.openId)) {
                wxAccount = null;
            } else {
                wxAccount.type = WxAccount.TYPE_WECHAT;
                wxAccount.nickName = o.getString(WxAccount.KEY_NICKNAME);
                wxAccount.sex = o.getInt(WxAccount.KEY_SEX);
                wxAccount.province = o.getString(WxAccount.KEY_PROVINCE);
                wxAccount.headImgUrl = o.getString(WxAccount.KEY_HEADIMG_URL);
                wxAccount.city = o.getString(WxAccount.KEY_CITY);
                wxAccount.country = o.getString(WxAccount.KEY_COUNTRY);
                wxAccount.studyMajor = o.getString(WxAccount.KEY_STUDY_MAJOR);
                wxAccount.studyMinor = o.getString(WxAccount.KEY_STUDY_MINOR);
            }
        } catch (JSONException e) {
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            EventLogger.logError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), e.toString());
            wxAccount = null;
        }
        return wxAccount;
    }

    /**
     * Serialises uid plus every field saveProfile stores; vipInfo and the other extras are left
     * out. JSONObject.put drops a key whose value is null, and parseUserProfile would then fail on
     * that key, so these fields need to stay non-null.
     */
    private String userProfileToJson(UserProfile profile) {
        String jsonStr = null;
        try {
            JSONObject o = new JSONObject();
            o.put(UserProfile.KEY_UID, profile.uid);
            o.put(UserProfile.KEY_TYPE, profile.type);
            o.put(UserProfile.KEY_NICK_NAME, profile.nickName);
            o.put(UserProfile.KEY_SEX, profile.sex);
            o.put(UserProfile.KEY_AGE, profile.age);
            o.put(UserProfile.KEY_STUDY_MAJOR, profile.studyMajor);
            o.put(UserProfile.KEY_STUDY_MINOR, profile.studyMinor);
            o.put(UserProfile.KEY_AREA_PROVINCE, profile.areaProvince);
            o.put(UserProfile.KEY_AREA_CITY, profile.areaCity);
            o.put(UserProfile.KEY_AREA_DISTRICT, profile.areaDistrict);
            o.put(UserProfile.KEY_AREA_STREET, profile.areaStreet);
            o.put(UserProfile.KEY_PORTRAIT_URL, profile.portraitUrl);
            // On a JSONException jsonStr stays null, and the upload methods treat that as failure.
            jsonStr = o.toString();
        } catch (JSONException e) {
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            EventLogger.logError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), e.toString());
        }
        return jsonStr;
    }

    /**
     * Includes type and the fields saveWxAccount stores; unionId is not sent.
     */
    private String wxAccountToJson(WxAccount wxAccount) {
        String jsonStr = null;
        try {
            JSONObject o = new JSONObject();
            o.put(WxAccount.KEY_OPENID, wxAccount.openId);
            o.put(WxAccount.KEY_TYPE, wxAccount.type);
            o.put(WxAccount.KEY_HEADIMG_URL, wxAccount.headImgUrl);
            o.put(WxAccount.KEY_NICKNAME, wxAccount.nickName);
            o.put(WxAccount.KEY_SEX, wxAccount.sex);
            o.put(WxAccount.KEY_COUNTRY, wxAccount.country);
            o.put(WxAccount.KEY_PROVINCE, wxAccount.province);
            o.put(WxAccount.KEY_CITY, wxAccount.city);
            o.put(WxAccount.KEY_STUDY_MAJOR, wxAccount.studyMajor);
            o.put(WxAccount.KEY_STUDY_MINOR, wxAccount.studyMinor);
            jsonStr = o.toString();
        } catch (JSONException e) {
            StackTraceElement stackTrace = new Throwable().getStackTrace()[0];
            EventLogger.logError(stackTrace.getFileName() + ":" + stackTrace.getLineNumber(), e.toString());
        }
        return jsonStr;
    }
}
