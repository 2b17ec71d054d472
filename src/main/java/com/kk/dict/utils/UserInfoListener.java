/*
 * Turns the QQ SDK's user-info response into a UserProfile and forwards it to a UserInfoCallback.
 * The uid comes from the static Tencent instance in QQLoginHelper, and the helper's context is
 * used to interpret the gender text. Any missing field ends in onFailed, and no partial profile is
 * delivered.
 */
package com.kk.dict.utils;

import android.util.Log;

import com.kk.dict.user.account.UserProfile;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfoListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        JSONObject jsonResponse = (JSONObject) response;
        UserProfile info = new UserProfile();
        // Requires QQLoginHelper.tencent to exist already; QQLoginHelper's constructor creates it.
        info.uid = QQLoginHelper.tencent.getOpenId();
        try {
            Log.v("CustomViewAbove", "QQUtil.getUserInfo(...).new IUiListener() {...}.onComplete()  = 开始解析json数据");
            info.areaProvince = jsonResponse.getString("province");
            info.areaCity = jsonResponse.getString("city");
            info.nickName = jsonResponse.getString("nickname");
            info.setSexFromText(qqUtil.context, jsonResponse.getString("gender"));
            info.type = UserProfile.TYPE_DEFAULT;
            info.portraitUrl = jsonResponse.getString("figureurl_qq_2");
            callback.onUserInfo(info);
        } catch (JSONException e) {
            Log.v("CustomViewAbove", "");
            callback.onFailed();
        }
    }

    @Override
    public void onError(UiError arg0) {
        // SDK errors and cancellation map directly to the callback's onFailed and onCancelled.
        callback.onFailed();
        Log.v("CustomViewAbove", "");
    }

    @Override
    public void onCancel() {
        callback.onCancelled();
        Log.v("CustomViewAbove", "");
    }

    UserInfoListener(final QQLoginHelper qqUtil, final QQLoginHelper.UserInfoCallback callback) {
        this.qqUtil = qqUtil;
        this.callback = callback;
    }

    final QQLoginHelper qqUtil;
    final QQLoginHelper.UserInfoCallback callback;
}
