package com.kk.dict.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class ListViewPager extends ViewPager {

    private GestureDetector gestureDetector;

    View.OnTouchListener touchListener;

    public ListViewPager(final Context context) {
        super(context);
        setupGestures();
    }

    public ListViewPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setupGestures();
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        	// Always stops ancestors from intercepting, so a gesture that starts here is never
        	// taken over by a scrolling parent.
        	getParent().requestDisallowInterceptTouchEvent(true);
        	return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent event) {
        // Takes events from children only when ViewPager would and the detector sees a mostly
        // horizontal scroll. Vertical scrolls stay with the list. The detector is fed every event
        // (non-short-circuit &), so it sees the down and the early moves.
        return super.onInterceptTouchEvent(event) & gestureDetector.onTouchEvent(event);
    }

    private void setupGestures() {
      gestureDetector = new GestureDetector(new ScrollGestureListener());
    }

    private class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
      @Override
      public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
          final float distanceY) {
        // A tie, such as a 45° drag, counts as vertical.
        return !(Math.abs(distanceY) >= Math.abs(distanceX));
      }
    }

}
