/*
 * Runnable that stores a logged-in account away from the calling thread. It uploads the account
 * and marks the upload done only if the upload succeeds. It then always saves the account locally
 * and makes it the current account.
 */
package com.kk.dict.utils;

import android.content.Context;

import com.kk.dict.user.account.AccountManager;
import com.kk.dict.user.account.AccountPrefs;
import com.kk.dict.user.account.AccountRemote;
import com.kk.dict.user.account.WxAccount;

class SaveLoginTask implements Runnable {
    final WxAccount userInfo;
    final WechatLogin owner;
    final Context context;

    SaveLoginTask(WechatLogin owner, WxAccount userInfo, Context context) {
        this.owner = owner;
        this.userInfo = userInfo;
        this.context = context;
    }

    @Override
    public void run() {
        // A failed upload leaves the success flag unset, so WechatLogin.restoreLogin starts
        // another attempt later.
        if (AccountRemote.getInstance().uploadWxAccount(userInfo)) {
            AccountPrefs.setWxUploadSuccess(context, userInfo.openId, true);
        }
        AccountPrefs.saveWxAccount(context, userInfo);
        AccountPrefs.setAccountType(context, WxAccount.TYPE_WECHAT);
        AccountManager.getInstance().setWxAccount(userInfo);
    }
}
