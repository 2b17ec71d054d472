/*
 * Rebuilds a row with one button per syllable, each tagged with its syllable and wired to the
 * stored click listener.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 一串拼音切出的音节，每个一个按钮（tag 为音节）；setOnClickListener 的监听器给这些按钮。
 */
public class SearchButtonView extends LinearLayout {

	private OnClickListener listener;

	public SearchButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// Overridden so the listener goes to the syllable buttons instead of this layout. Set it
		// before setSyllables, because a button takes the listener only when it is created.
		listener = l;
	}

	public void setSyllables(String[] syllables) {
		removeAllViews();
		// syllables must not be null; an empty array leaves the row empty.
		for (String syllable : syllables) {
			Button button = new Button(getContext());
			button.setText(syllable);
			button.setTag(syllable);
			button.setOnClickListener(listener);
			addView(button);
		}
	}
}
