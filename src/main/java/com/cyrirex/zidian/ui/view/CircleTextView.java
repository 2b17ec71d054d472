/*
 * A TextView that paints a black, anti-aliased oval filling its whole area and then draws its
 * normal text on top of it.
 */
package com.cyrirex.zidian.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

public class CircleTextView extends TextView {

    private Paint fillPaint;
    private Paint shadowPaint;

    // 包围框
    private RectF bounds;
    private RectF unusedBounds;
    private int shadowRadius;

    public CircleTextView(Context context) {
        this(context, null);
    }

    public CircleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so the paints and rectangles are set up exactly
     * once whichever constructor inflates the view.
     */
    public CircleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initPaints();
    }

    private void initPaints() {
        // The value is read once at construction and truncated to int, so 3.9 becomes 3; later
        // changes to the source are not picked up.
        shadowRadius = (int) ResultHolder.getValue();

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(Color.BLACK);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.argb(200, 133, 133, 133));

        bounds = new RectF();
        unusedBounds = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int height = getHeight();
        int width = getWidth();

        // The rectangle is reused on each draw rather than allocated, and it is refreshed from the
        // current size so the oval follows any resize.
        bounds.set(0, 0, width, height);

        canvas.drawOval(bounds, fillPaint);

        // The oval is drawn before the superclass draws the text; reversing these two calls would
        // paint the oval over the text and hide it.
        super.onDraw(canvas);
    }
}
