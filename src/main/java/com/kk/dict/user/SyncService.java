/*
 * Runs each favorites upload or fetch on a new thread. It hands the FavoriteSyncClient result to
 * the callback on the main thread through UserCallbacks.post, together with the requestCode it was
 * given.
 */
package com.kk.dict.user;

import android.content.Context;

import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.user.favorite.FavoriteSyncClient;

/**
 * 在后台线程中上传和取回收藏（生词与书目），结果交回主线程。
 */
public class SyncService {
	private static SyncService instance;

	private SyncService() {
	}

	/**
	 * context is not used, and the single instance holds no state.
	 */
	public static synchronized SyncService getInstance(Context context) {
		if (instance == null) {
			instance = new SyncService();
		}
		return instance;
	}

	/**
	 * 上传收藏，结果为 Boolean。
	 */
	public void uploadFavorites(final int requestCode, final FavoriteInfo favorites, final UserCallbacks.Callback callback) {
		// Nothing queues these threads, so concurrent calls finish in any order and callbacks must
		// tell results apart by requestCode.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserCallbacks.post(requestCode, FavoriteSyncClient.getInstance().uploadFavorites(favorites), callback);
			}
		}).start();
	}

	/**
	 * 取回 uid 的收藏，结果为 FavoriteInfo，服务端没有时为 null。
	 */
	public void fetchFavorites(final int requestCode, final String uid, final UserCallbacks.Callback callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserCallbacks.post(requestCode, FavoriteSyncClient.getInstance().fetchFavorites(uid), callback);
			}
		}).start();
	}
}
