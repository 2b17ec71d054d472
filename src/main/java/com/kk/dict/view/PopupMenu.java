/*
 * Inflates popup_style_menu as a focusable wrap-content popup and sends its delete and share items
 * to a StyleActionListener. The listener needs to be set before the menu is shown. The menu does
 * not dismiss itself on a click.
 */
package com.kk.dict.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.kk.dict.cidian.R;

/**
 * 自制皮肤的“更多”菜单：删除、分享。点了哪一项由 StyleActionListener 处理（它负责关菜单）。
 */
public class PopupMenu extends PopupWindow implements View.OnClickListener {

	public interface StyleActionListener {
		void onDelete();

		void onShare();
	}

	private StyleActionListener actionListener;

	public PopupMenu(Context context) {
		// The last argument makes the window focusable, so it takes key events such as back.
		super(LayoutInflater.from(context).inflate(R.layout.popup_style_menu, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 有背景时点菜单外才会关闭
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getContentView().findViewById(R.id.style_menu_delete).setOnClickListener(this);
		getContentView().findViewById(R.id.style_menu_share).setOnClickListener(this);
	}

	public void setActionListener(StyleActionListener listener) {
		actionListener = listener;
	}

	@Override
	public void onClick(View v) {
		// Any click other than delete is reported as onShare; only the two items are registered.
		if (v.getId() == R.id.style_menu_delete) {
			actionListener.onDelete();
		} else {
			actionListener.onShare();
		}
	}
}
