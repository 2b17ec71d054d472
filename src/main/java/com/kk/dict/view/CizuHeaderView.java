/*
 * A TextView whose only addition is setWord, which shows the given word as its text.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 词语详情页上方的大字：显示当前的词
 */
public class CizuHeaderView extends TextView {

	public CizuHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWord(String word) {
		setText(word);
	}
}
