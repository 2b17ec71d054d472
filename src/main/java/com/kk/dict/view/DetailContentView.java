/*
 * A WebView that loads either a local file, scaled by the font size setting, or an HTML string,
 * and records whether the last load finished without error. updateContent clears both flags before
 * each load. The client sets failed on an error; when a page finishes it sets loaded and lets
 * shouldShow hide the view.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kk.dict.cidian.provider.AppSettings;

/**
 * 详情页里一段 html 内容。内容是本地文件的路径（以 / 或 file: 开头），按设置的字号缩放；
 * 其他的是 html 本身（在线词语详情，字号已由服务端排好）。
 * 状态：1 没有内容（清空），2 显示 setContent 设置的内容。
 */
public class DetailContentView extends WebView {
	public static final int STATE_EMPTY = 1;
	public static final int STATE_CONTENT = 2;
	/** 字号 1 小、2 中、3 大的缩放百分比 */
	private static final int[] TEXT_ZOOMS = { 85, 100, 120 };

	private Listener listener;
	private String content;
	private boolean loaded;
	private boolean failed;

	public DetailContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getSettings().setAllowFileAccess(true);
		setWebViewClient(new ContentClient());
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * 与正在显示的内容相同时不重新加载
	 */
	public void setContent(String content) {
		// content must be non-null. After setState(STATE_EMPTY) the stored content is null, so the
		// next call always reloads.
		if (!content.equals(this.content)) {
			updateContent(content);
		}
	}

	/**
	 * 按当前字号重新加载
	 */
	public void updateContent(String content) {
		this.content = content;
		loaded = false;
		failed = false;
		if (content.startsWith("/") || content.startsWith("file:")) {
			// Font size is clamped to 1..3 before indexing: 0 gives 85%, and 5 gives 120%.
			int size = Math.min(Math.max(AppSettings.getFontSize(getContext()), 1), TEXT_ZOOMS.length);
			getSettings().setTextZoom(TEXT_ZOOMS[size - 1]);
			loadUrl(content.startsWith("/") ? "file://" + content : content);
		} else {
			getSettings().setTextZoom(100);
			loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
		}
	}

	public void setState(int state) {
		if (state == STATE_EMPTY) {
			content = null;
			loaded = false;
			// When the blank page finishes, onPageFinished sees null content and returns early, so
			// it never marks the view as loaded.
			loadUrl("about:blank");
		}
	}

	/**
	 * 内容已加载完成且没有出错
	 */
	public boolean hasData() {
		return loaded;
	}

	protected boolean shouldShow() {
		return listener == null || listener.shouldShowContent(this);
	}

	private class ContentClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			failed = true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			if (content == null) {
				return;
			}
			loaded = !failed;
			// 加载不出内容、又没有高度的一段不占位置
			if (!shouldShow()) {
				setVisibility(GONE);
			}
		}
	}

	public interface Listener {
		boolean shouldShowContent(DetailContentView view);
	}
}
