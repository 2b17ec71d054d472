/*
 * Delete handler for the new-word list. It reads the WordDao.WordInfo stored as the long-pressed
 * view's tag, asks the shared AsyncDictDatabase instance to remove it, then closes the dialog.
 */
package com.kk.dict.activity;

import android.view.View;

import com.kk.dict.cidian.provider.AsyncDictDatabase;
import com.kk.dict.cidian.provider.WordDao;
import com.kk.dict.view.ConfirmDialog;

class NewWordDeleteClickListener implements View.OnClickListener {

    final NewWordActivity.ItemLongClickListener holder;

    final View view;

    final ConfirmDialog dialog;

    NewWordDeleteClickListener(NewWordActivity.ItemLongClickListener holder,
            View view, ConfirmDialog dialog) {
        this.holder = holder;
        this.view = view;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The tag must hold a WordDao.WordInfo; any other tag type fails this cast with
        // ClassCastException.
        WordDao.WordInfo info = (WordDao.WordInfo) view.getTag();
        AsyncDictDatabase.getInstance(holder.activity).removeItem(
                16, holder.activity,
                info, holder.activity);
        dialog.dismiss();
    }
}
