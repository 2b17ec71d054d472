/*
 * Wraps a ViewPager with a translucent bottom bar that holds the current page's title and a row of
 * dots. A Handler loop advances one page per interval. Callers call setItems, then refresh to
 * rebuild the pages and dots, then startAutoScroll; stopAutoScroll or reset ends the loop.
 * Automatic steps are slowed by swapping the pager's private Scroller for one that multiplies each
 * duration by durationFactor, which only the timer task raises. A page click reports that page's
 * index.
 */
package com.kk.dict.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.dict.volley.VolleyImageManager;

import java.lang.reflect.Field;

/**
 * 轮播图：每页一张网络图片（没有地址或未载入时用默认图），底部是当前页的标题和圆点；每隔 interval 毫秒自动翻到下一页，
 * 自动翻页的滑动时间放慢 scrollFactor 倍。点某页交给 OnPageClickListener。
 */
public class AutoScrollViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener {

	public interface OnPageClickListener {
		void onAdClick(int position);
	}

	public static class PagerAdItem {
		final String url;
		final int defRes;
		final String title;

		public PagerAdItem(String url, int defRes, String title) {
			this.url = url;
			this.defRes = defRes;
			this.title = title;
		}
	}

	private final ViewPager pager;
	private final TextView titleText;
	private final LinearLayout dotsLayout;
	/**
	 * Bound to the thread that constructs the view, so scrollTask runs on that thread.
	 */
	private final Handler handler = new Handler();
	private OnPageClickListener clickListener;
	private PagerAdItem[] items = new PagerAdItem[0];
	private int dotRes, dotSelectedRes;
	private float density = 1;
	private int interval = 5000;
	private int scrollFactor = 1;
	/** 自动翻页时为 scrollFactor，手滑时为 1 */
	private int durationFactor = 1;

	/**
	 * Advances one page and reposts itself, so it repeats every interval ms until it is removed.
	 * The modulo wraps the last page to the first: with 3 items, page 2 goes to 0. durationFactor
	 * is raised only around setCurrentItem, so only this step is slowed and a later swipe uses
	 * factor 1. startAutoScroll posts this task only when there are at least two items.
	 */
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			durationFactor = scrollFactor;
			pager.setCurrentItem((pager.getCurrentItem() + 1) % items.length, true);
			durationFactor = 1;
			handler.postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		pager = new ViewPager(context);
		pager.setOnPageChangeListener(this);
		addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		bar.setBackgroundColor(0x66000000);
		titleText = new TextView(context);
		titleText.setTextColor(Color.WHITE);
		titleText.setPadding(8, 4, 8, 4);
		bar.addView(titleText, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		dotsLayout = new LinearLayout(context);
		bar.addView(dotsLayout);
		LayoutParams barParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		barParams.addRule(ALIGN_PARENT_BOTTOM);
		addView(bar, barParams);
		try {
			// ViewPager 不提供滑动时长的设置，换掉它的 Scroller
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			// The replacement Scroller multiplies each requested duration by durationFactor. With
			// scrollFactor 3, a 250 ms scroll takes 750 ms.
			field.set(pager, new Scroller(context, new DecelerateInterpolator()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int duration) {
					super.startScroll(startX, startY, dx, dy, duration * durationFactor);
				}
			});
		} catch (Exception e) {
			// 换不掉时按默认速度滑
		}
	}

	/**
	 * @param density 屏幕密度，圆点的大小按它算
	 * @param screenWidth 屏幕宽
	 * @param height 图片高
	 * @param width 图片宽
	 */
	public void setAdSize(float density, int screenWidth, int height, int width) {
		this.density = density;
		// Pager width is capped at the screen width: an 800 px image on a 720 px screen gets a 720
		// px pager. density is kept so the next refresh can size the dots.
		pager.setLayoutParams(new LayoutParams(Math.min(width, screenWidth), height));
	}

	public void setOnPageClickListener(OnPageClickListener listener) {
		clickListener = listener;
	}

	public void setScrollFactor(int factor) {
		scrollFactor = factor;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	/**
	 * 停止翻页，清空各页。
	 */
	public void reset() {
		stopAutoScroll();
		items = new PagerAdItem[0];
		refresh();
	}

	public void setItems(PagerAdItem[] items, int dotRes, int dotSelectedRes) {
		// Only stores the items; pages, dots and title change at the next refresh.
		this.items = items;
		this.dotRes = dotRes;
		this.dotSelectedRes = dotSelectedRes;
	}

	/**
	 * 按 setItems 给的各项重建页和圆点，回到第一页。
	 */
	public void refresh() {
		dotsLayout.removeAllViews();
		// Dots are 6 dp squares with half a dot of margin on each side. At density 2 that gives 12
		// px dots with 6 px margins.
		int dotSize = (int) (6 * density);
		for (int i = 0; i < items.length; i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dotSize, dotSize);
			params.setMargins(dotSize / 2, 0, dotSize / 2, 0);
			dotsLayout.addView(dot, params);
		}
		pager.setAdapter(new AdPagerAdapter());
		// Called directly so the first dot and the title are set as soon as the adapter changes.
		// With no items it clears the title.
		onPageSelected(0);
	}

	public void startAutoScroll() {
		// Removing any pending task first keeps at most one in the queue, so repeated calls do not
		// speed up the rotation.
		stopAutoScroll();
		if (items.length > 1) {
			handler.postDelayed(scrollTask, interval);
		}
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(scrollTask);
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < dotsLayout.getChildCount(); i++) {
			((ImageView) dotsLayout.getChildAt(i)).setImageResource(i == position ? dotSelectedRes : dotRes);
		}
		// The bound check lets an empty item list show an empty title instead of indexing items.
		titleText.setText(position < items.length ? items[position].title : "");
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class AdPagerAdapter extends PagerAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its own image view.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			NetworkImageView image = new NetworkImageView(getContext());
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			// The position tag is what onClick reports to the listener.
			image.setTag(position);
			image.setOnClickListener(this);
			VolleyImageManager.getInstance(getContext()).displayNetworkImage(items[position].url, image, items[position].defRes);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void onClick(View v) {
			if (clickListener != null) {
				clickListener.onAdClick((Integer) v.getTag());
			}
		}
	}
}
