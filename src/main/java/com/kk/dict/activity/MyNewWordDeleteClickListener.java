/*
 * Delete handler for the personal word list. It reads the FavoriteInfo.WordInfo set as the
 * long-pressed view's tag, asks the shared AsyncDictDatabase to remove that favorite, then
 * dismisses the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.cidian.provider.AsyncDictDatabase;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.view.ConfirmDialog;

class MyNewWordDeleteClickListener implements View.OnClickListener {

    final MyNewWordActivity.ItemLongClickListener holder;

    final View view;

    final ConfirmDialog dialog;

    MyNewWordDeleteClickListener(
            MyNewWordActivity.ItemLongClickListener holder, View view,
            ConfirmDialog dialog) {
        this.holder = holder;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The tag must be a FavoriteInfo.WordInfo; another tag type throws ClassCastException
        // here.
        FavoriteInfo.WordInfo info = (FavoriteInfo.WordInfo) view.getTag();
        AsyncDictDatabase.getInstance(holder.activity).removeFavorite(
                19, holder.activity,
                info, holder.activity);
        dialog.dismiss();
    }
}
