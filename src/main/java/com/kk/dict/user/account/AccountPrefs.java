/*
 * Stores account data in SharedPreferences and starts uploads. Each account's fields and its
 * upload flag live in a private preference file named after its id. The active account type and
 * the WxAccount open id live in two fixed files. Loading rebuilds an object from the per-id file,
 * or returns a blank one when the id is empty or the nickname or avatar url is missing. The
 * profile upload is chained: the avatar upload's callback sets portraitUrl and then uploads the
 * profile, and that upload's callback records success.
 */
package com.kk.dict.user.account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.kk.dict.user.AccountInfoService;
import com.kk.dict.user.UserCallbacks;
import com.kk.dict.user.avatar.AvatarUploader;
import com.kk.dict.utils.QQLoginHelper;
import com.kk.dict.utils.WechatLogin;

public class AccountPrefs {
    private static final String PREF_ACCOUNT_TYPE = "account_type_pre";
    private static final String KEY_ACCOUNT_TYPE = "account_type";

    private static final String PREF_WX_ACCOUNT = "wx_account_pre";
    /**
     * This is the same key text as KEY_ACCOUNT_TYPE, but it is stored in the separate
     * PREF_WX_ACCOUNT file, so the two values never overlap.
     */
    private static final String KEY_WX_OPEN_ID = "account_type";

    private static final String KEY_UPLOAD_SUCCESS = "is_upload_success";
    /**
     * Writes the flag with a synchronous commit to the file named after userId. A null or empty id
     * writes nothing.
     */
    public static void setUploadSuccess(Context context, String userId, boolean isSuccess) {
        if (!TextUtils.isEmpty(userId)) {
            SharedPreferences pref = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putBoolean(KEY_UPLOAD_SUCCESS, isSuccess);
            editor.commit();
        }
    }

    /**
     * Returns false until a flag has been stored for this id.
     */
    public static boolean isUploadSuccess(Context context, String userId) {
        SharedPreferences mPref = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
        return mPref.getBoolean(KEY_UPLOAD_SUCCESS, false);
    }
    /**
     * Uses the same KEY_UPLOAD_SUCCESS key in the file named by the id, so for any one id it
     * shares its flag with setUploadSuccess. The two kinds of flag stay apart only because their
     * ids name different files.
     */
    public static void setWxUploadSuccess(Context context, String userId, boolean isSuccess) {
        if (!TextUtils.isEmpty(userId)) {
            SharedPreferences pref = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putBoolean(KEY_UPLOAD_SUCCESS, isSuccess);
            editor.commit();
        }
    }

    public static boolean isWxUploadSuccess(Context context, String userId) {
        SharedPreferences mPref = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
        return mPref.getBoolean(KEY_UPLOAD_SUCCESS, false);
    }

    /**
     * Does nothing without a uid. Otherwise AccountInfoService uploads with opcode 10004, and
     * UploadProfileCallback stores the outcome as this uid's upload flag.
     */
    public static void uploadProfileToServer(Context context, UserProfile profile) {
        if (!TextUtils.isEmpty(profile.uid)) {
            AccountInfoService.getInstance(context).uploadAccountInfo(10004, profile,
                    new UploadProfileCallback(context, profile));
        }
    }

    /**
     * Uploads the portraitUrl image with opcode 10003. UploadAvatarCallback then puts the returned
     * url in its place and calls uploadProfileToServer, so one call drives both uploads.
     */
    public static void uploadAvatar(Context context, UserProfile profile) {
        if (!TextUtils.isEmpty(profile.uid)) {
            AvatarUploader.getInstance().upload(10003, profile.uid, profile.portraitUrl,
                    new UploadAvatarCallback(profile, context));
        }
    }

    /**
     * 微信头像：上传成功时把账户的头像地址换成 CDN 上的地址，再由 WechatLogin 保存和上传账户。
     */
    public static void uploadAvatar(final Context context, final WxAccount wxAccount) {
        if (!TextUtils.isEmpty(wxAccount.openId)) {
            AvatarUploader.getInstance().upload(10003, wxAccount.openId, wxAccount.headImgUrl,
                    new UserCallbacks.Callback() {
                        @Override
                        public void onResult(int opcode, Object result) {
                            // A null or empty result leaves the account unchanged and saves
                            // nothing.
                            if (!TextUtils.isEmpty((String) result)) {
                                wxAccount.headImgUrl = (String) result;
                                WechatLogin.getInstance().saveInBackground(wxAccount, context);
                            }
                        }
                    });
        }
    }

    /**
     * True only if a non-empty major is stored for this id; the minor is not checked.
     */
    public static boolean hasStudyMajor(Context context, String userId) {
        SharedPreferences mPref = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
        return !TextUtils.isEmpty(mPref.getString(UserProfile.KEY_STUDY_MAJOR, ""));
    }

    /**
     * Returns {major, minor}, and a missing value reads as an empty string.
     */
    public static String[] getStudyMajors(Context context, String userId) {
        SharedPreferences prefs = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
        String[] lists = new String[2];
        String major = prefs.getString(UserProfile.KEY_STUDY_MAJOR, "");
        String minor = prefs.getString(UserProfile.KEY_STUDY_MINOR, "");
        lists[0] = major;
        lists[1] = minor;
        return lists;
    }


    /**
     * An empty id gives a blank profile with uid null. A stored profile that lacks a nickname or a
     * portrait url counts as absent. For example, a file with nick_name set but portrait_url empty
     * goes through reset(), which clears every field, uid included.
     */
    public static UserProfile loadProfile(Context context, String userId) {
        UserProfile profile = new UserProfile();
        if (!TextUtils.isEmpty(userId)) {
            SharedPreferences prefs = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
            profile.uid = userId;
            profile.type = prefs.getInt(UserProfile.KEY_TYPE, UserProfile.TYPE_DEFAULT);
            profile.nickName = prefs.getString(UserProfile.KEY_NICK_NAME, "");
            profile.sex = prefs.getInt(UserProfile.KEY_SEX, UserProfile.SEX_UNKNOWN);
            profile.age = prefs.getInt(UserProfile.KEY_AGE, 0);
            profile.areaProvince = prefs.getString(UserProfile.KEY_AREA_PROVINCE, "");
            profile.areaCity = prefs.getString(UserProfile.KEY_AREA_CITY, "");
            profile.areaDistrict = prefs.getString(UserProfile.KEY_AREA_DISTRICT, "");
            profile.areaStreet = prefs.getString(UserProfile.KEY_AREA_STREET, "");
            profile.studyMajor = prefs.getString(UserProfile.KEY_STUDY_MAJOR, "");
            profile.studyMinor = prefs.getString(UserProfile.KEY_STUDY_MINOR, "");
            profile.portraitUrl = prefs.getString(UserProfile.KEY_PORTRAIT_URL, "");
            if (TextUtils.isEmpty(profile.nickName) || TextUtils.isEmpty(profile.portraitUrl)) {
                profile.reset();
            }
        }
        return profile;
    }

    /**
     * Uses the same scheme as loadProfile. An empty id returns a fresh account typed TYPE_WECHAT.
     * A discarded one goes through reset() and ends up TYPE_DEFAULT.
     */
    public static WxAccount loadWxAccount(Context context, String userId) {
        WxAccount wxAccount = new WxAccount();
        if (!TextUtils.isEmpty(userId)) {
            SharedPreferences prefs = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
            wxAccount.openId = userId;
            wxAccount.type = prefs.getInt(WxAccount.KEY_TYPE, WxAccount.TYPE_DEFAULT);
            wxAccount.nickName = prefs.getString(WxAccount.KEY_NICKNAME, "");
            wxAccount.sex = prefs.getInt(WxAccount.KEY_SEX, WxAccount.SEX_UNKNOWN);
            wxAccount.province = prefs.getString(WxAccount.KEY_PROVINCE, "");
            wxAccount.country = prefs.getString(WxAccount.KEY_COUNTRY, "");
            wxAccount.headImgUrl = prefs.getString(WxAccount.KEY_HEADIMG_URL, "");
            wxAccount.city = prefs.getString(WxAccount.KEY_CITY, "");
            wxAccount.studyMajor = prefs.getString(WxAccount.KEY_STUDY_MAJOR, "");
            wxAccount.studyMinor = prefs.getString(WxAccount.KEY_STUDY_MINOR, "");
            if (TextUtils.isEmpty(wxAccount.nickName) || TextUtils.isEmpty(wxAccount.headImgUrl)) {
                wxAccount.reset();
            }
        }
        return wxAccount;
    }

    /**
     * Writes every stored field in one commit to the file named by uid. Without a uid nothing is
     * written. vipInfo and the other extra fields are not saved.
     */
    public static void saveProfile(Context context, UserProfile profile) {
        if (!TextUtils.isEmpty(profile.uid)) {
            SharedPreferences prefs = context.getSharedPreferences(profile.uid, Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.putInt(UserProfile.KEY_TYPE, profile.type);
            editor.putString(UserProfile.KEY_NICK_NAME, profile.nickName);
            editor.putInt(UserProfile.KEY_SEX, profile.sex);
            editor.putInt(UserProfile.KEY_AGE, profile.age);
            editor.putString(UserProfile.KEY_AREA_PROVINCE, profile.areaProvince);
            editor.putString(UserProfile.KEY_AREA_CITY, profile.areaCity);
            editor.putString(UserProfile.KEY_AREA_DISTRICT, profile.areaDistrict);
            editor.putString(UserProfile.KEY_AREA_STREET, profile.areaStreet);
            editor.putString(UserProfile.KEY_PORTRAIT_URL, profile.portraitUrl);
            editor.putString(UserProfile.KEY_STUDY_MAJOR, profile.studyMajor);
            editor.putString(UserProfile.KEY_STUDY_MINOR, profile.studyMinor);
            editor.commit();
        }
    }

    /**
     * Also tolerates a null context or account. The open id is not stored as a field, because it
     * names the file and loadWxAccount takes it from its argument.
     */
    public static void saveWxAccount(Context context, WxAccount wxAccount) {
        if (!(context == null || wxAccount == null || TextUtils.isEmpty(wxAccount.openId))) {
            SharedPreferences prefs = context.getSharedPreferences(wxAccount.openId, Context.MODE_PRIVATE);
            Editor editor = prefs.edit();
            editor.putInt(WxAccount.KEY_TYPE, wxAccount.type);
            editor.putString(WxAccount.KEY_NICKNAME, wxAccount.nickName);
            editor.putInt(WxAccount.KEY_SEX, wxAccount.sex);
            editor.putString(WxAccount.KEY_HEADIMG_URL, wxAccount.headImgUrl);
            editor.putString(WxAccount.KEY_PROVINCE, wxAccount.province);
            editor.putString(WxAccount.KEY_CITY, wxAccount.city);
            editor.putString(WxAccount.KEY_COUNTRY, wxAccount.country);
            editor.putString(WxAccount.KEY_STUDY_MAJOR, wxAccount.studyMajor);
            editor.putString(WxAccount.KEY_STUDY_MINOR, wxAccount.studyMinor);
            editor.commit();
        }
    }

    /**
     * Acts only on a default-type profile that has a uid. The context is cast to Activity, so it
     * must be one. This method does not itself remove the per-uid preference file.
     */
    public static void clearProfileCache(Context context, UserProfile profile) {
        if (!TextUtils.isEmpty(profile.uid) && profile.type == UserProfile.TYPE_DEFAULT) {
            QQLoginHelper qqLoginHelper = new QQLoginHelper((Activity) context);
            qqLoginHelper.clearLoginInfo(profile.uid);
        }
    }

    /**
     * Blanks the stored open id, so getWxOpenId returns empty and a later lookup finds no account.
     */
    public static void clearWxOpenId(Context context, String openId) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_WX_ACCOUNT, Context.MODE_PRIVATE);
        Editor editor = sharedPrefs.edit();
        editor.putString(KEY_WX_OPEN_ID, "");
        editor.commit();
    }

    /**
     * Commits the active account type. getAccountType returns TYPE_DEFAULT until this has been
     * called.
     */
    public static void setAccountType(Context context, int type) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_ACCOUNT_TYPE, Context.MODE_PRIVATE);
        Editor editor = sharedPrefs.edit();
        editor.putInt(KEY_ACCOUNT_TYPE, type);
        editor.commit();
    }

    public static int getAccountType(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_ACCOUNT_TYPE, Context.MODE_PRIVATE);
        return sharedPrefs.getInt(KEY_ACCOUNT_TYPE, UserProfile.TYPE_DEFAULT);
    }

    /**
     * Empty when no open id has been stored, or after clearWxOpenId.
     */
    public static String getWxOpenId(Context context) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_WX_ACCOUNT, Context.MODE_PRIVATE);
        return sharedPrefs.getString(KEY_WX_OPEN_ID, "");
    }

    public static void setWxOpenId(Context context, String openId) {
        SharedPreferences sharedPrefs = context.getSharedPreferences(PREF_WX_ACCOUNT, Context.MODE_PRIVATE);
        Editor editor = sharedPrefs.edit();
        editor.putString(KEY_WX_OPEN_ID, openId);
        editor.commit();
    }
}
