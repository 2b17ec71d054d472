/*
 * Starts a new thread for each upload and calls ShareAvatarUploader with uid and imagePath on it.
 * The result goes back to the main thread with the caller's requestCode.
 */
package com.kk.dict.user;

import android.content.Context;

import com.kk.dict.user.share.ShareAvatarUploader;

/**
 * 在后台线程中上传分享图片，结果（图片地址，失败时为空串）交回主线程。
 */
public class UserManager {
	private static UserManager instance;

	private UserManager() {
	}

	/**
	 * context is not used, and one stateless instance is shared.
	 */
	public static synchronized UserManager getInstance(Context context) {
		if (instance == null) {
			instance = new UserManager();
		}
		return instance;
	}

	/**
	 * 以 uid 为名上传 imagePath 处的图片。
	 */
	public void uploadShareImage(final int requestCode, final String uid, final String imagePath, final UserCallbacks.Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserCallbacks.post(requestCode, ShareAvatarUploader.getInstance().uploadShareImage(uid, imagePath), callback);
			}
		}).start();
	}
}
