/*
 * A ToggleButton whose off and on labels come from the expand_more and expand_less strings, so the
 * label follows the checked state.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.kk.dict.cidian.R;

/**
 * “展开/收起”按钮：点一次换一次，isChecked() 为已展开
 */
public class ExpandButtonView extends ToggleButton {

	public ExpandButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextOff(context.getString(R.string.expand_more));
		setTextOn(context.getString(R.string.expand_less));
		// 让按钮显示上面的文字
		setChecked(isChecked());
	}
}
