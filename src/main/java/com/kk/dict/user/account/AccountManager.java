/*
 * Keeps one in-memory UserProfile and one WxAccount for the whole process, in static fields. The
 * first get call fills each from SharedPreferences through AccountPrefs, or with an empty object
 * when no stored id is found. Later calls return that same object until a setter replaces it.
 */
package com.kk.dict.user.account;

import android.content.Context;
import android.text.TextUtils;

import com.kk.dict.utils.QQLoginHelper;

/**
 * AccountManager 用来管理帐号的
 */

public class AccountManager {
    private static AccountManager instance;
    private AccountManager() {
    }

    public static AccountManager getInstance() {
        if (instance == null) {
            instance = new AccountManager();
        }
        return instance;
    }

    public static UserProfile profile;
    public static WxAccount wxAccount;

    /**
     * Once cached, the profile is never reloaded here, so a later login only shows up after
     * setProfile. An empty id from QQLoginHelper gives a blank profile whose uid is null.
     */
    public UserProfile getProfile(Context context) {
        if (profile == null) {
            String openId = new QQLoginHelper(context).getOpenId();
            if (!TextUtils.isEmpty(openId)) {
                profile = AccountPrefs.loadProfile(context, openId);
            }else {
                profile = new UserProfile();
            }
        }
        return profile;
    }

    public WxAccount getWxAccount(Context context) {
        if (wxAccount == null) {
            String openId = AccountPrefs.getWxOpenId(context);
            if (!TextUtils.isEmpty(openId)) {
                wxAccount = AccountPrefs.loadWxAccount(context, openId);
            }else {
                wxAccount = new WxAccount();
            }
        }
        return wxAccount;
    }

    public void setProfile(UserProfile profile) {
        this.profile = profile;
    }

    public void setWxAccount(WxAccount wxAccount) {
        this.wxAccount = wxAccount;
    }
}
