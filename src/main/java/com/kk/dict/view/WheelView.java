/*
 * Draws five rows centred on currentItem and turns vertical drags into index changes. A row is
 * twice textSize tall. Each full row of drag calls setCurrentItem one step, which notifies the
 * listeners, and the remaining part stays in offset so the text follows the finger. On release,
 * offset is zeroed and the current row snaps back to the centre. Until an adapter is set, drawing
 * and touch do nothing.
 */
package com.kk.dict.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮：竖排显示 adapter 的各项，中间一行是当前项；上下拖动一行高即换一项，松手停在当前项。
 */
public class WheelView extends View {
	private static final int VISIBLE_ITEMS = 5;

	public interface WheelAdapter {
		String getItem(int index);

		int getItemCount();

		/** 最长一项的字数，用来定宽 */
		int getMaxItemLength();
	}

	public interface WheelScrollListener {
		void onChanged(WheelView wheel, int oldIndex, int newIndex);
	}

	/** 字号（像素） */
	public int textSize = 24;

	private WheelAdapter adapter;
	/**
	 * Starts at 0 without notifying anyone, so setCurrentItem(0) is ignored as unchanged.
	 */
	private int currentItem;
	private final List<WheelScrollListener> changingListeners = new ArrayList<WheelScrollListener>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float lastY;
	/**
	 * Pixels the rows are shifted from their resting place. It stays within one row while there
	 * are items to move to, and can grow larger at either end.
	 */
	private float offset;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 越界的位置不理会；位置变了时告诉各 WheelScrollListener。
	 */
	public void setCurrentItem(int index) {
		// Also returns when the index is unchanged, so listeners hear only real changes, with both
		// the old and the new index.
		if (adapter == null || index < 0 || index >= adapter.getItemCount() || index == currentItem) {
			return;
		}
		int old = currentItem;
		currentItem = index;
		for (WheelScrollListener listener : changingListeners) {
			listener.onChanged(this, old, index);
		}
		invalidate();
	}

	public void addChangingListener(WheelScrollListener listener) {
		changingListeners.add(listener);
	}

	private int itemHeight() {
		return textSize * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the longest item plus two characters, each textSize wide: textSize 24 and a
		// longest item of 4 give 144 px. Height is 5 × 48 = 240 px. resolveSize lets the parent's
		// spec limit both.
		int chars = adapter == null ? 1 : Math.max(adapter.getMaxItemLength(), 1);
		setMeasuredDimension(resolveSize((chars + 2) * textSize, widthMeasureSpec),
				resolveSize(VISIBLE_ITEMS * itemHeight(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null) {
			return;
		}
		float center = getHeight() / 2f;
		paint.setTextSize(textSize);
		paint.setColor(Color.LTGRAY);
		// Two lines frame the centre row; with height 240 and row height 48 they are drawn at y 96
		// and 144.
		canvas.drawLine(0, center - itemHeight() / 2f, getWidth(), center - itemHeight() / 2f, paint);
		canvas.drawLine(0, center + itemHeight() / 2f, getWidth(), center + itemHeight() / 2f, paint);
		// Distance from a row's centre line to the text baseline, so each text sits vertically
		// centred on its row.
		float baseline = -(paint.ascent() + paint.descent()) / 2;
		// i runs from -2 to 2, because 5 / 2 = 2. Indexes before 0 or past the end are skipped, so
		// at item 0 the top two rows are blank.
		for (int i = -VISIBLE_ITEMS / 2; i <= VISIBLE_ITEMS / 2; i++) {
			int index = currentItem + i;
			if (index >= 0 && index < adapter.getItemCount()) {
				paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
				canvas.drawText(adapter.getItem(index), getWidth() / 2f, center + i * itemHeight() + offset + baseline, paint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// 向下拖出现上一项，向上拖出现下一项
				offset += event.getY() - lastY;
				lastY = event.getY();
				// With row height 48, a drag of +100 moves back two items and leaves an offset of
				// 4. At item 0 the loop stops and the offset keeps growing, so the text can be
				// pulled past the end until release.
				while (offset >= itemHeight() && currentItem > 0) {
					offset -= itemHeight();
					setCurrentItem(currentItem - 1);
				}
				while (offset <= -itemHeight() && currentItem < adapter.getItemCount() - 1) {
					offset += itemHeight();
					setCurrentItem(currentItem + 1);
				}
				break;
			default:
				// UP, CANCEL and any other action drop the partial offset, snapping back to the
				// current item.
				offset = 0;
				break;
		}
		invalidate();
		// Every event is consumed while an adapter is set, so claiming the DOWN makes the MOVE
		// events follow.
		return true;
	}
}
