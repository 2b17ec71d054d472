/*
 * Uploads the whole local set of favorite words and books, tagged with the signed-in account's id,
 * through FavoriteSyncClient, but only when the network is available.
 */
package com.kk.dict.cidian.provider;

import android.content.Context;

import com.kk.dict.user.account.AccountManager;
import com.kk.dict.user.account.AccountPrefs;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.user.favorite.FavoriteSyncClient;
import com.kk.dict.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

class FavoriteSyncTask implements Runnable {

    final AsyncDictDatabase.WorkHandler handler;
    final Context context;

    FavoriteSyncTask(AsyncDictDatabase.WorkHandler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    @Override
    public void run() {
        if (NetworkUtils.isNetworkAvailable(context)) {
            // Both lists are read fresh from the stores here, so the upload covers the entire set,
            // not just the item that triggered it.
            final List<FavoriteInfo.WordInfo> favorites
                = NewWordStore.getAll(context);
            final ArrayList<FavoriteInfo.BookInfo> books
                = BookDao.getAllBooks(context);

            final FavoriteInfo info;
            // Account type 1 takes the profile uid; any other value takes the openId from
            // getWxAccount.
            if (AccountPrefs.getAccountType(context) == 1) {
                info = new FavoriteInfo(
                    AccountManager.getInstance().getProfile(context).uid,
                    favorites, books);
            } else {
                info = new FavoriteInfo(
                    AccountManager.getInstance().getWxAccount(context).openId,
                    favorites, books);
            }

            FavoriteSyncClient client = FavoriteSyncClient.getInstance();
            client.uploadFavorites(info);
        }
    }
}
