/*
 * Runnable that brings an expand button into view on the pinyin screen. It compares the button's
 * bottom edge on screen with the screen height and, if needed, scrolls the activity's scroll view.
 */
package com.kk.dict.activity;

import com.kk.dict.utils.AppHelper;
import com.kk.dict.view.ExpandButtonView;

class ScrollToExpandButtonRunnable implements Runnable{

    final PinyinActivity pinyinActivity;
    final ExpandButtonView expandButtonView;
    final int targetPosition;

    ScrollToExpandButtonRunnable(PinyinActivity activity, ExpandButtonView view, int position) {
        pinyinActivity = activity;
        expandButtonView = view;
        targetPosition = position;
    }

    @Override
    public void run() {
        final int[] location = new int[2];
        expandButtonView.getLocationOnScreen(location);
        // scroll only when the button's bottom edge lies below the screen
        final int overflow = location[1] + expandButtonView.getHeight()
                - AppHelper.getScreenHeight(pinyinActivity);
        // The scroll target is the stored position minus the shared scrollOffset; for example,
        // position 900 with an offset of 200 scrolls to y 700.
        final int scrollY = targetPosition - PinyinActivity.scrollOffset;
        if (overflow > 0) {
            pinyinActivity.scrollView.smoothScrollTo(0, scrollY);
        }
    }
}
