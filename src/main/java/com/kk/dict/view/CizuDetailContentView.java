/*
 * Adds a ContentListener hook to DetailContentView that decides whether the view stays visible
 * after a page finishes. reset clears the content so the next setContent reloads.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 词语详情页的注解内容：本地为文件路径，在线为样式加 html（见 DetailContentView）。
 */
public class CizuDetailContentView extends DetailContentView {
	private ContentListener contentListener;

	public CizuDetailContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setContentListener(ContentListener listener) {
		contentListener = listener;
	}

	public boolean isLoaded() {
		return hasData();
	}

	/**
	 * 清空内容，之后 setContent 总会重新加载（字号改变时）
	 */
	public void reset() {
		setState(STATE_EMPTY);
	}

	@Override
	protected boolean shouldShow() {
		// With no listener the content is always kept visible.
		return contentListener == null || contentListener.isContentReady(this);
	}

	public interface ContentListener {
		boolean isContentReady(CizuDetailContentView view);
	}
}
