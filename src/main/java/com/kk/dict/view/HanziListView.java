/*
 * Shows a title, two rows of jump buttons and a ListView built from ListItem2 rows. Type 1 rows
 * carry a header string, and type 2 rows carry up to four ListItem cells. setItems flattens every
 * cell into words and records each row's starting offset, so a cell's tag is its index into words.
 * In onClick, the more button reloads, a jump button scrolls the list, and a cell passes words and
 * its index to ActionUtils. The view must live in an Activity context.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.utils.ActionUtils;
import com.kk.dict.view.ResultViewItems.ListItem;
import com.kk.dict.view.ResultViewItems.ListItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 汉字列表：标题行（type 1）下每行最多四个字（type 2），点字打开它的详情页。上方是标题和两排跳转按钮
 * （setData 的分段、setStrokeCounts 的笔画数），点一个跳到它的行。只列出常用字时下方有“显示全部汉字”，
 * 点它由 ReloadListener 载入全部。
 */
public class HanziListView extends LinearLayout implements View.OnClickListener, ActionUtils.ActionCallback {

	public interface ReloadListener {
		void reloadData();
	}

	/**
	 * 一个分段：标题和它在列表中的行
	 */
	public static class Section {
		public String title;
		public int position;
	}

	protected TextView titleText;
	protected LinearLayout sectionRow;
	protected LinearLayout countRow;
	private ListView listView;
	private Button moreButton;
	private ReloadListener reloadListener;
	/**
	 * Row model: type 1 data is a String header, and type 2 data is a List<ListItem>.
	 */
	private List<ListItem2> items = new ArrayList<ListItem2>();
	/**
	 * 全部的字，按显示顺序；详情页在其中左右切换
	 */
	private ArrayList<String> words = new ArrayList<String>();
	/**
	 * 每行第一个字在 words 中的位置
	 */
	private List<Integer> firstIndexes = new ArrayList<Integer>();

	public HanziListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.hanzi_list, this);
		titleText = (TextView) findViewById(R.id.hanzi_list_title);
		sectionRow = (LinearLayout) findViewById(R.id.hanzi_list_sections);
		countRow = (LinearLayout) findViewById(R.id.hanzi_list_counts);
		listView = (ListView) findViewById(R.id.hanzi_list_listview);
		moreButton = (Button) findViewById(R.id.hanzi_list_more);
		moreButton.setOnClickListener(this);
	}

	public void setReloadListener(ReloadListener listener) {
		reloadListener = listener;
	}

	/**
	 * true 时已列出全部汉字，“显示全部汉字”隐去
	 */
	public void setAllShown(boolean allShown) {
		moreButton.setVisibility(allShown ? View.GONE : View.VISIBLE);
	}

	/**
	 * 标题和分段跳转按钮；没有字的分段为 null，不出按钮
	 */
	public void setData(String title, Section[] sections) {
		titleText.setText(title);
		sectionRow.removeAllViews();
		for (Section section : sections) {
			if (section != null) {
				addJumpButton(sectionRow, section.title, section.position);
			}
		}
	}

	/**
	 * 笔画数跳转按钮：键 "text" 为按钮上的字，"listViewindex" 为它在列表中的行
	 */
	public void setStrokeCounts(ArrayList<HashMap<String, Object>> strokeCounts) {
		countRow.removeAllViews();
		for (HashMap<String, Object> count : strokeCounts) {
			// The value is passed through unchecked, and any non-Integer leaves the button inert.
			addJumpButton(countRow, (String) count.get("text"), count.get("listViewindex"));
		}
	}

	/**
	 * tag 为 Integer 时点它跳到该行
	 */
	protected Button addJumpButton(LinearLayout row, String text, Object tag) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setTag(tag);
		button.setOnClickListener(this);
		row.addView(button);
		return button;
	}

	public void setItems(List<ListItem2> items) {
		this.items = items;
		words.clear();
		firstIndexes.clear();
		for (ListItem2 item : items) {
			// Header rows also record an offset, so firstIndexes stays aligned with list
			// positions. For example, header, row of 4, row of 2, header, row of 3 gives
			// firstIndexes 0, 0, 4, 6, 6 and 9 words. The second cell of list row 2 then gets
			// index 5.
			firstIndexes.add(words.size());
			if (item.type == 2) {
				for (ListItem cell : (List<ListItem>) item.data) {
					words.add(cell.word);
				}
			}
		}
		// A fresh adapter is set on every call so the list reads the new items and offsets.
		listView.setAdapter(new HanziAdapter());
	}

	@Override
	public void onClick(View v) {
		// moreButton is also a Button, so it must be checked before the jump buttons. Character
		// cells are plain TextViews and fall through to the last branch.
		if (v.equals(moreButton)) {
			setAllShown(true);
			// reloadListener must be set before this button can be clicked.
			reloadListener.reloadData();
		} else if (v instanceof Button) {
			if (v.getTag() instanceof Integer) {
				listView.setSelection((Integer) v.getTag());
			}
		} else {
			// 点了一个字
			new ActionUtils((Activity) getContext(), this).play(words, (Integer) v.getTag(), 1, true);
		}
	}

	/**
	 * Nothing needs to happen when the action finishes.
	 */
	@Override
	public void onComplete() {
	}

	private class HanziAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Maps type 1 to view type 0 and everything else to 1, within the count of 2, so a
			// recycled convertView always matches the kind of row being drawn.
			return items.get(position).type == 1 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItem2 item = items.get(position);
			if (item.type == 1) {
				// Headers are built in code; the padding values are raw pixels.
				TextView header = (TextView) convertView;
				if (header == null) {
					header = new TextView(getContext());
					header.setPadding(24, 12, 24, 12);
					header.setBackgroundResource(R.color.gray_f6f6f6);
					header.setTextColor(getResources().getColor(R.color.text_red_ff3b30));
				}
				header.setText((String) item.data);
				return header;
			}
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(getContext());
				for (int i = 0; i < 4; i++) {
					TextView cell = new TextView(getContext());
					cell.setGravity(Gravity.CENTER);
					cell.setPadding(0, 16, 0, 16);
					cell.setTextColor(getResources().getColor(R.color.text_gray_333333));
					row.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
				}
			}
			List<ListItem> cells = (List<ListItem>) item.data;
			for (int i = 0; i < 4; i++) {
				TextView cell = (TextView) row.getChildAt(i);
				// Cells past the row's length are blanked and lose their listener, so a recycled
				// row's stale tag cannot open a word.
				if (i < cells.size()) {
					cell.setText(cells.get(i).pinyin + "\n" + cells.get(i).word);
					// The tag is the absolute index into words: offset 4 plus column 1 gives 5.
					cell.setTag(firstIndexes.get(position) + i);
					cell.setOnClickListener(HanziListView.this);
				} else {
					cell.setText("");
					cell.setOnClickListener(null);
				}
			}
			return row;
		}
	}
}
