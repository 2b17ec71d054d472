/*
 * Stores the profile upload's outcome as the per-uid upload flag, reacting only to opcode 10004.
 * The result must be a non-null Boolean, since it is unboxed.
 */
package com.kk.dict.user.account;

import android.content.Context;

import com.kk.dict.user.UserCallbacks;

final class UploadProfileCallback implements UserCallbacks.Callback {
    final Context context;
    final UserProfile profile;

    UploadProfileCallback(Context context, UserProfile profile) {
        this.context = context;
        this.profile = profile;
    }

    @Override
    public void onResult(int opcode, Object result) {
        if (opcode == 10004) {
            boolean isSucess = (Boolean) result;
            AccountPrefs.setUploadSuccess(context, profile.uid, isSucess);
        }
    }
}
