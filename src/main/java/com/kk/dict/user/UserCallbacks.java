package com.kk.dict.user;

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
}
