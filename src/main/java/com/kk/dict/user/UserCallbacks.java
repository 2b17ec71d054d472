/*
 * Hands a background result back to the main thread: post wraps the callback in a Runnable queued
 * on the main Looper.
 */
package com.kk.dict.user;

import android.os.Handler;
import android.os.Looper;

/**
 * 账户服务的回调。
 */
public class UserCallbacks {

	public interface Callback {
		/**
		 * 在主线程中调用，requestCode 为发起请求时传入的值。
		 */
		void onResult(int requestCode, Object result);
	}

	/**
	 * 把后台线程得到的结果交回主线程的 callback。
	 */
	public static void post(final int requestCode, final Object result, final Callback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// A null callback fails only here, when the Runnable runs, and not when post is
				// called.
				callback.onResult(requestCode, result);
			}
		});
	}
}
