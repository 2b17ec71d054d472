/*
 * Handles a click on one image in the style grid by passing the image view and its position, both
 * fixed at construction, to showMorePopup on the activity that the adapter's chooseStyleActivity
 * field holds.
 */
package com.kk.dict.activity;

import android.view.View;
import android.widget.ImageView;

class ChooseStyleImageClickListener implements View.OnClickListener {
    final ChooseStyleActivity.StyleGridAdapter adapterHolder;
    final ImageView imageView;
    final int imagePosition;

    ChooseStyleImageClickListener(ChooseStyleActivity.StyleGridAdapter adapter, ImageView imageView, int position) {
        adapterHolder = adapter;
        this.imageView = imageView;
        imagePosition = position;
    }

    @Override
    public void onClick(View v) {
        adapterHolder.chooseStyleActivity.showMorePopup(imageView, imagePosition);
    }
}
