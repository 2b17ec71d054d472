/*
 * Continues the profile upload after the avatar upload. On opcode 10003, a non-empty url replaces
 * portraitUrl and the profile is uploaded; a null or empty url marks this uid's upload as failed.
 */
package com.kk.dict.user.account;

import android.content.Context;
import android.text.TextUtils;

import com.kk.dict.user.UserCallbacks;

/**
 * 上传头像回调
 */
final class UploadAvatarCallback implements UserCallbacks.Callback {
    final UserProfile profile;
    final Context context;

    UploadAvatarCallback(UserProfile profile, Context context) {
        this.profile = profile;
        this.context = context;
    }

    @Override
    public void onResult(int opcode, Object result) {
        if (opcode == 10003) {
            String url = (String) result;
            if (!TextUtils.isEmpty(url)) {
                profile.portraitUrl = url;
                AccountPrefs.uploadProfileToServer(context, profile);
            } else {
                AccountPrefs.setUploadSuccess(context, profile.uid, false);
            }
        }
    }
}
