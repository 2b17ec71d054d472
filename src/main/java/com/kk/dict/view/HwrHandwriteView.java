/*
 * A handwriting pad that keeps two records of the same touches: smoothed Paths drawn on screen,
 * and a flat array of short x,y pairs with marker pairs that getPoints hands to the caller. Each
 * finished stroke posts a 500 ms delayed message keyed by the next stroke index, and if no new
 * stroke has started by then Listener.onWriteTimeout fires. getPoints closes the data and sets
 * submitted, after which touches are refused until clearAll empties both records.
 */
package com.kk.dict.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.kk.dict.cidian.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Records and draws handwriting strokes on the HWR panel
 */
public class HwrHandwriteView extends View {

    private Paint paint = new Paint();

    private int penColor;
    
    /**
     * Used as the margin around dirty rectangles; onDraw strokes at width 10, whose edges and
     * round caps reach 5 px past the path, so a margin of 5 covers them.
     */
    private int boundsPadding;

    /**
     * Current coordinate values
     */
    private int currentX, prevX, currentY, prevY;


    private Path currentPath = new Path();

    private Rect dirtyRect = new Rect();

    RectF pathBounds = new RectF();

    /**
     * Holds finished strokes only; the stroke in progress lives in currentPath until ACTION_UP
     * adds it.
     */
    private List<Stroke> strokes = new ArrayList<Stroke>();


    /**
     * 记录所有笔迹的坐标信息，x、y 依次存放
     * <br/>当某一点为 (-1, 0) 时，表示一笔结束
     * <br/>当某一点为 (-1, -1) 时，表示所有笔迹都已完成。
     */
    private short points[] = null;
    /**
     * Counts shorts, not points, so the number of pairs is pointCount / 2; the array holds 2048
     * pairs, or 4096 shorts.
     */
    private int pointCount = 0;
    private static final int MAX_POINTS = 2048;

    private static final int STATE_IDLE = 0;
    private static final int STATE_WRITING = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_DONE = 3;

    /**
     * State of each stroke
     */
    private int strokeIndex = 0;
    /**
     * ACTION_DOWN sets the current index to writing, so a timeout already posted for that index no
     * longer finds it done.
     */
    private Map<Integer, Integer> strokeStates;

    private Listener listener;

    public interface Listener {
        void onWriteTimeout();
    }

    /**
     * Built in init on the constructing thread's Looper, so timeouts run on that thread.
     */
    private TimeoutHandler timeoutHandler;

    public HwrHandwriteView(Context context) {
        super(context);
        init();
    }

    public HwrHandwriteView(Context context, AttributeSet attribute) {
        super(context, attribute);
        init();
    }

    public HwrHandwriteView(Context context, AttributeSet attribute, int defStyle) {
        super(context, attribute, defStyle);
        init();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Clears strokes and point data and lifts the submitted lock; strokeIndex and strokeStates are
     * kept.
     */
    public void clearAll() {
        currentPath.reset();
        strokes.clear();
        dirtyRect.setEmpty();
        invalidate();
        resetPoints();
        submitted = false;
    }

    private void init() {
        // the colour itself, not its resource id (an id drawn as ARGB gave a wrong, half-transparent pen)
        penColor = getResources().getColor(R.color.text_gray_cccccc);
        boundsPadding = 5;

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(boundsPadding);
        paint.setColor(penColor);

        points = new short[MAX_POINTS * 2];
        pointCount = 0;

        clearAll();
        timeoutHandler = new TimeoutHandler();
        strokeIndex = 0;
        strokeStates = new HashMap<>();
        strokeStates.put(strokeIndex, STATE_IDLE);
    }

    /**
     * Storage current coordinate data
     */
    private boolean appendPoint(short x, short y) {
        // The check uses the current coordinates, which callers set just before, so points left of
        // or above the view are dropped, as is any event after ACTION_UP (currentX -1) until the
        // next down; no stored coordinate can be -1.
        if (currentX < 0 || currentY < 0)
            return false;
        else if (pointCount / 2 < MAX_POINTS - 2) {
            // A point is stored while fewer than 2046 pairs are held, leaving the last two of the
            // 2048 pairs for markers.
            points[pointCount] = x;
            pointCount = nextIndex(pointCount);
            points[pointCount] = y;
            pointCount = nextIndex(pointCount);
            return true;
        } else if (pointCount / 2 == MAX_POINTS - 2) {
            // At exactly 2046 pairs the point is dropped and a stroke-end pair is written instead;
            // from 2047 pairs on, every point is refused.
            points[pointCount] = END_MARK;
            pointCount = nextIndex(pointCount);
            points[pointCount] = 0;
            pointCount = nextIndex(pointCount);
            return true;
        }
        return false;
    }

    private static final short END_MARK = -1;

    public void terminateStroke() {
        // Appends the all-done pair unless the last pair already is one, so repeated calls add it
        // once, and an empty array gets nothing. After a stroke end the data goes from ...,-1,0 to
        // ...,-1,0,-1,-1.
        if (pointCount >= 2 && (points[pointCount - 1] != END_MARK || points[pointCount - 2] != END_MARK)) {
            points[pointCount] = END_MARK;
            pointCount = nextIndex(pointCount);

            points[pointCount] = END_MARK;
            pointCount = nextIndex(pointCount);
        }
    }

    private void appendEndMarker() {
        points[pointCount] = END_MARK;
        pointCount = nextIndex(pointCount);

        points[pointCount] = 0;
        pointCount = nextIndex(pointCount);
    }

    private void resetPoints() {
        points = new short[MAX_POINTS * 2];
        pointCount = 0;
    }
    
    private boolean submitted;
    
    /**
     * Returns a copy trimmed to pointCount that a later clearAll does not change; an empty pad
     * gives an empty array.
     */
    public short[] getPoints() {
        submitted = true;
    	terminateStroke();
        short array[] = new short[pointCount];
        System.arraycopy(points, 0, array, 0, pointCount);
        return array;
    }

    /**
     * Handle touch event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Returning false on the down also means the view gets none of the rest of that gesture.
    	if (submitted) {
    		return false;
    	}
        boolean ret = false;
        int action = event.getAction();

        if (action == MotionEvent.ACTION_DOWN) {
            strokeStates.put(strokeIndex, STATE_WRITING);
            
            currentX = (int) event.getX();
            currentY = (int) event.getY();
            // prev equals current, so the first quad segment starts at the touch point.
            prevX = currentX;
            prevY = currentY;
            
            // A new Path per stroke, because the previous Path object now belongs to its Stroke.
            currentPath = new Path();
            currentPath.moveTo(currentX, currentY);

            appendPoint((short) currentX, (short) currentY);
            
            ret = true;
        } else {

            /**
             * Process the historical points first
             */
            int historySize = event.getHistorySize();
            
            // Historical samples come first so the path keeps their true order.
            for (int i = 0; i < historySize; i++) {
                int historicalX = (int) event.getHistoricalX(i);
                int historicalY = (int) event.getHistoricalY(i);

                addQuadSegment(currentX, currentY, historicalX, historicalY);
                currentX = historicalX;
                currentY = historicalY;

                appendPoint((short) currentX, (short) currentY);
            }

            int x = (int) event.getX();
            int y = (int) event.getY();

            addQuadSegment(currentX, currentY, x, y);
            currentX = x;
            currentY = y;

            appendPoint((short) currentX, (short) currentY);

            if (action == MotionEvent.ACTION_MOVE) {
                // The padded bounds of the whole current path become the redraw area, not only the
                // new segment's.
                strokeStates.put(strokeIndex, STATE_PAUSED);
                currentPath.computeBounds(pathBounds, true);
                dirtyRect.set((int) pathBounds.left - boundsPadding,
                        (int) pathBounds.top - boundsPadding,
                        (int) pathBounds.right + boundsPadding,
                        (int) pathBounds.bottom + boundsPadding);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // The stroke-end pair (-1,0) goes into the data; the path is then stored with a
                // copy of its padded bounds.
                appendEndMarker();
                
                currentPath.computeBounds(pathBounds, true);
                dirtyRect.set((int) pathBounds.left - boundsPadding,
                        (int) pathBounds.top - boundsPadding,
                        (int) pathBounds.right + boundsPadding,
                        (int) pathBounds.bottom + boundsPadding);

                Stroke stroke = new Stroke(currentPath, dirtyRect);

                strokes.add(stroke);
                currentX = -1;
                currentY = 0;

                // For example, after the first stroke index 1 is marked done and message 1 arrives
                // 500 ms later, firing the timeout unless a down in that time set index 1 to
                // writing.
                ++strokeIndex;
                strokeStates.put(strokeIndex, STATE_DONE);

                timeoutHandler.sendEmptyMessageDelayed(strokeIndex, 500);
            }

            invalidate(dirtyRect);
            ret = true;
        }

        return ret;
    }

    /**
     * Draws from the previous midpoint to the midpoint of the last and new samples, bending toward
     * the last one: prev (0,0), last (10,0), new (20,10) ends at (15,5), the next start. Halves
     * truncate, and a stroke's final half segment is never drawn, though its point is stored.
     */
    private void addQuadSegment(int controlX, int controlY, int x, int y) {
        currentPath.moveTo(this.prevX, this.prevY);
        currentPath.quadTo(controlX, controlY, (controlX + x) / 2, (controlY + y) / 2);

        this.prevX = (controlX + x) / 2;
        this.prevY = (controlY + y) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < strokes.size(); i++) {
            Stroke stroke = strokes.get(i);
            paint.setStrokeWidth(10);
            paint.setColor(penColor);
            canvas.drawPath(stroke.path, paint);
        }

        paint.setStrokeWidth(10);
        paint.setColor(penColor);
        canvas.drawPath(currentPath, paint);
    }

    /**
     * Clamps at the last slot, 4095, so a write past the end lands there again instead of
     * throwing, and pointCount never exceeds 4095.
     */
    private int nextIndex(int index) {
        if (index + 1 < MAX_POINTS * 2) {
            return index + 1;
        }
        return MAX_POINTS * 2 - 1;
    }

    private class Stroke {
        int color;
        Path path;
        Rect bounds;

        public Stroke(Path path, Rect bounds) {
            this.path = path;
            // The Rect is copied because dirtyRect is reused for the next stroke.
            this.bounds = new Rect(bounds);
            this.color = penColor;
        }
    }

    private class TimeoutHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each index a message names was put in the map before it was sent, so the lookup
            // finds a value; the index restarts at 0 only when the timeout fires.
            int state = strokeStates.get(msg.what);

            if (state == STATE_DONE && listener != null) {
                listener.onWriteTimeout();
                strokeIndex = 0;
            }
        }
    }
}
