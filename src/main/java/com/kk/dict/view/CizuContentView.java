/*
 * Lays out word groups as rows of clickable word views. A row breaks once its character count
 * would exceed ROW_CHARS, and each group starts on a fresh row.
 */
package com.kk.dict.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.cidian.R;

import java.util.List;

/**
 * 字的组词（或成语）：每组另起一行，组内的词按字数排成行，空组不占行。每个词可点，tag 为该词。
 */
public class CizuContentView extends LinearLayout {
	/** 一行最多放的字数 */
	private static final int ROW_CHARS = 10;

	private OnClickListener listener;

	public CizuContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setListener(OnClickListener listener) {
		this.listener = listener;
	}

	public void setData(List<CizuGroup> groups) {
		removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (CizuGroup group : groups) {
			LinearLayout row = null;
			int chars = 0;
			for (String word : group.words) {
				// A new row starts when the group has none yet or the word would overflow: word
				// lengths 4, 4, 3 give rows of 8 and 3 characters. A word longer than 10
				// characters still goes alone on a fresh row.
				if (row == null || chars + word.length() > ROW_CHARS) {
					row = new LinearLayout(getContext());
					addView(row);
					chars = 0;
				}
				TextView item = (TextView) inflater.inflate(R.layout.cizu_word_item, row, false);
				item.setText(word);
				item.setTag(word);
				item.setOnClickListener(listener);
				row.addView(item);
				chars += word.length();
			}
		}
	}

	public static class CizuGroup {
		public List<String> words;
	}
}
