/*
 * Delete handler for the favorites list. It reads the FavoriteItem stored as the long-pressed
 * view's tag, asks the shared AsyncDictDatabase instance to remove it, then closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.cidian.provider.AsyncDictDatabase;
import com.kk.dict.utils.Entity;
import com.kk.dict.view.ConfirmDialog;

class FavoriteDeleteClickListener implements View.OnClickListener {

    final FavoriteActivity.DeleteLongClickListener holder;

    final View view;

    final ConfirmDialog dialog;

    FavoriteDeleteClickListener(
            FavoriteActivity.DeleteLongClickListener holder, View view,
            ConfirmDialog dialog) {
        this.holder = holder;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The tag must hold an Entity.FavoriteItem; any other tag type fails this cast with
        // ClassCastException.
        Entity.FavoriteItem item = (Entity.FavoriteItem) view.getTag();
        AsyncDictDatabase.getInstance(holder.activity).removeBookEntity(
                5, holder.activity, item, holder.activity);
        dialog.dismiss();
    }
}
