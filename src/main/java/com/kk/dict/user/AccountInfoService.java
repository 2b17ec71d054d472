/*
 * Runs each account call on a new plain thread. It hands the return value to the callback on the
 * main thread through UserCallbacks.post, tagged with the caller's requestCode.
 */
package com.kk.dict.user;

import android.content.Context;

import com.kk.dict.user.account.AccountRemote;
import com.kk.dict.user.account.UserProfile;

/**
 * 在后台线程中读写服务端的账户信息，结果交回主线程。
 */
public class AccountInfoService {
	private static AccountInfoService instance;

	private AccountInfoService() {
	}

	/**
	 * The context argument is not used, and one instance serves the whole process.
	 */
	public static synchronized AccountInfoService getInstance(Context context) {
		if (instance == null) {
			instance = new AccountInfoService();
		}
		return instance;
	}

	/**
	 * 取回 uid 的账户信息，结果为 UserProfile，服务端没有时为 null。
	 */
	public void fetchAccountInfo(final int requestCode, final String uid, final UserCallbacks.Callback callback) {
		// Each call starts its own thread and nothing queues or cancels them, so two calls can
		// finish in either order and callers must match results by requestCode.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserCallbacks.post(requestCode, AccountRemote.getInstance().fetchUserProfile(uid), callback);
			}
		}).start();
	}

	/**
	 * 上传账户信息，结果为 Boolean。
	 */
	public void uploadAccountInfo(final int requestCode, final UserProfile profile, final UserCallbacks.Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserCallbacks.post(requestCode, AccountRemote.getInstance().uploadUserProfile(profile), callback);
			}
		}).start();
	}
}
