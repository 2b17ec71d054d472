/*
 * Deferred scroll step for BushouActivity: it reads where an ExpandButtonView sits on screen and,
 * only if the view's bottom passes the activity's visibleBottom limit, smoothly scrolls the
 * activity's scroll view to targetY minus scrollOffset.
 */
package com.kk.dict.activity;

import com.kk.dict.view.ExpandButtonView;

class BushouScrollRunnable implements Runnable {
    final BushouActivity activity;
    final ExpandButtonView view;
    final int targetY;

    BushouScrollRunnable(final BushouActivity activity, final ExpandButtonView view, final int targetY) {
        super();
        this.activity = activity;
        this.view = view;
        this.targetY = targetY;
    }

    @Override
    public void run() {
        // location[1] receives the view's top y in screen coordinates.
        final int[] location = new int[2];
        this.view.getLocationOnScreen(location);
        // scroll only when the view's bottom lies below the visible area
        if (location[1] + this.view.getHeight() - BushouActivity.visibleBottom > 0) {
            this.activity.scrollView.smoothScrollTo(0, this.targetY - BushouActivity.scrollOffset);
        }
    }
}
