/*
 * A ListView with an added text header and footer that turns two gestures into OnRefreshListener
 * calls. A downward drag longer than pullDistance that began while the first row was visible
 * triggers onHeaderLoading. The footer scrolling into view triggers onFooterLoading. The
 * refreshing and loadingMore flags block repeat calls until the caller clears them with
 * stopRefresh and stopLoadMore. Load-more is skipped while a refresh runs, but a pull is not
 * blocked by loadingMore.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.utils.AppHelper;

/**
 * 下拉刷新、滑到底部加载更多的列表。第一行是下拉提示的表头，条目的位置因此比下标大 1；
 * 最后一行是“正在加载”的表尾，滑进屏幕时加载更多；加载更多（默认打开）关闭时隐藏。
 */
public class PullRefreshListViewNews extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onHeaderLoading(PullRefreshListViewNews view);

		void onFooterLoading(PullRefreshListViewNews view);

		/** 表尾滑进或滑出屏幕 */
		default void onBottomLoadingVisibilityChanged(boolean visible) {
		}
	}

	/** 下拉超过这个距离（dp）松手即刷新 */
	private static final int PULL_DISTANCE_DP = 60;

	private final TextView headerView;
	private final TextView footerView;
	private OnRefreshListener listener;
	/**
	 * Holds pixels once attachActivity has run; until then the raw dp number is used as pixels.
	 */
	private int pullDistance = PULL_DISTANCE_DP;
	/**
	 * Y of an ACTION_DOWN that began at the top; -1 means the current gesture cannot trigger a
	 * refresh.
	 */
	private float downY = -1;
	private boolean loadMoreEnabled = true;
	private boolean refreshing;
	private boolean loadingMore;
	/**
	 * Last footer visibility reported to the listener, so only changes are passed on.
	 */
	private boolean bottomVisible;

	public PullRefreshListViewNews(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = new TextView(context);
		headerView.setPadding(0, 20, 0, 20);
		headerView.setGravity(Gravity.CENTER);
		headerView.setText(R.string.pull_refresh_text);
		footerView = new TextView(context);
		footerView.setPadding(0, 20, 0, 20);
		footerView.setGravity(Gravity.CENTER);
		footerView.setText(R.string.pull_loading_more_text);
		// Passing false makes the header and footer rows unselectable.
		addHeaderView(headerView, null, false);
		addFooterView(footerView, null, false);
		setOnScrollListener(this);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/** 按屏幕密度换算下拉距离 */
	public void attachActivity(Activity activity) {
		// For example, density 2.0 gives 120 px, with any fraction truncated.
		pullDistance = (int) (PULL_DISTANCE_DP * AppHelper.getScreenDensity(activity));
	}

	/**
	 * A disabled load-more also stops onFooterLoading, because onScroll checks the flag.
	 */
	public void setLoadMoreEnabled(boolean enabled) {
		loadMoreEnabled = enabled;
		footerView.setVisibility(enabled ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		refreshing = false;
		// Only the header has a loading text to reset; the footer text never changes.
		headerView.setText(R.string.pull_refresh_text);
	}

	public void stopLoadMore() {
		loadingMore = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 只有从列表顶部开始的下拉才算
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
		} else if (ev.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
			// With pullDistance 120, a down at y 10 and an up at 140 gives 130 and starts a
			// refresh. An up at 130 gives exactly 120 and does not, because the comparison is
			// strict.
			if (!refreshing && listener != null && ev.getY() - downY > pullDistance) {
				refreshing = true;
				headerView.setText(R.string.pull_refreshing_text);
				listener.onHeaderLoading(this);
			}
			// Cleared so the next gesture has to begin at the top again.
			downY = -1;
		}
		// The list still scrolls as usual; the pull is only watched, not consumed.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// 有条目且表尾在屏幕上；表尾滑进屏幕时加载更多
		boolean bottom = totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount;
		// totalItemCount includes the header and footer, so a list with no data rows (total 2)
		// never counts as bottom. Returning on an unchanged state means onFooterLoading fires once
		// each time the footer comes into view; the footer has to leave and return before another
		// attempt. With no listener, bottomVisible is not updated either.
		if (listener == null || bottom == bottomVisible) {
			return;
		}
		bottomVisible = bottom;
		listener.onBottomLoadingVisibilityChanged(bottom);
		// The visibility change is still reported when load-more is disabled, already running or
		// blocked by a refresh.
		if (bottom && loadMoreEnabled && !loadingMore && !refreshing) {
			loadingMore = true;
			listener.onFooterLoading(this);
		}
	}
}
