/*
 * Extends HanziListView into a page for one syllable. setOriginalSyllables first fills sectionRow
 * with one disabled jump button per tone. setSections then enables the buttons whose tone has
 * characters, tags each with its position and fills countRow with buttons for the neighbouring
 * syllables. In onClick, a view tagged with a String is taken as a syllable choice and goes to
 * PinyinSelectListener; every other click goes to HanziListView. The parent's reload request is
 * forwarded to the same listener.
 */
package com.kk.dict.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.kk.dict.utils.PinyinUtils;
import com.kk.dict.view.ResultViewItems.ListItem2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个拼音音节的汉字列表：标题为音节，第一排是它的四个声调（有字时点了跳到该声调的字），第二排是前后两个
 * 音节（点了由 PinyinSelectListener 换成那个音节）。
 */
public class PinyinListView extends HanziListView {

	public interface PinyinSelectListener {
		void onReload();

		void onPinyinSelected(String pinyin);
	}

	/**
	 * 一个声调：syllable 为带调音节（没有字时为空），position 为它的标题行
	 */
	public static class PinyinSection {
		public String syllable;
		/**
		 * List row of this tone's title. setSections stores it as an Integer tag, so a click on
		 * that button goes to HanziListView and not to the syllable listener.
		 */
		public int position;

		public PinyinSection(String syllable) {
			this.syllable = syllable;
		}
	}

	/**
	 * Needs to be set before a syllable button is clicked, because onClick uses it without a
	 * check.
	 */
	private PinyinSelectListener pinyinSelectListener;

	public PinyinListView(Context context) {
		super(context, null);
	}

	public void setPinyinSelectListener(final PinyinSelectListener listener) {
		pinyinSelectListener = listener;
		setReloadListener(new ReloadListener() {
			@Override
			public void reloadData() {
				listener.onReload();
			}
		});
	}

	/**
	 * true 时列出了全部汉字
	 */
	public void setFullMode(boolean fullMode) {
		setAllShown(fullMode);
	}

	public void setCurrentPinyin(String pinyin) {
		titleText.setText(pinyin);
	}

	/**
	 * 四个声调的按钮，字到了（setSections）才能点
	 */
	public void setOriginalSyllables(String[] syllables) {
		sectionRow.removeAllViews();
		// A null array leaves the row empty.
		for (int i = 0; syllables != null && i < syllables.length; i++) {
			addJumpButton(sectionRow, syllables[i], null).setEnabled(false);
		}
	}

	/**
	 * sections[i] 对应第 i 个声调；也放上 pinyin 前后两个音节
	 */
	public void setSections(String pinyin, PinyinSection[] sections) {
		setCurrentPinyin(pinyin);
		// The loop walks the buttons, not the array, so sections needs at least as many entries as
		// sectionRow has children. A null entry or an empty syllable leaves its button disabled.
		for (int i = 0; i < sectionRow.getChildCount(); i++) {
			if (sections[i] != null && !TextUtils.isEmpty(sections[i].syllable)) {
				sectionRow.getChildAt(i).setTag(sections[i].position);
				sectionRow.getChildAt(i).setEnabled(true);
			}
		}
		// Neighbours come from the keys of ORIGINAL_SYLLABLE_MAP in plain string order. With
		// sorted keys [a, ai, an] and pinyin "ai", index 1 gives "‹ a" and "an ›". The first key
		// gets no previous button and the last no next. A pinyin that is not a key gives -1 and
		// leaves countRow empty.
		List<String> syllables = new ArrayList<String>(PinyinUtils.ORIGINAL_SYLLABLE_MAP.keySet());
		Collections.sort(syllables);
		int index = syllables.indexOf(pinyin);
		countRow.removeAllViews();
		if (index > 0) {
			addJumpButton(countRow, "‹ " + syllables.get(index - 1), syllables.get(index - 1));
		}
		if (index >= 0 && index + 1 < syllables.size()) {
			addJumpButton(countRow, syllables.get(index + 1) + " ›", syllables.get(index + 1));
		}
	}

	public void clearContent() {
		setItems(new ArrayList<ListItem2>());
	}

	@Override
	public void onClick(View v) {
		// Tone buttons carry Integer tags, so they fall through to super.onClick.
		if (v.getTag() instanceof String) {
			pinyinSelectListener.onPinyinSelected((String) v.getTag());
		} else {
			super.onClick(v);
		}
	}
}
