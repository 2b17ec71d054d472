/*
 * Shows a book name, a catalog link, a loading label and a ListView built from ListItem2 rows.
 * Type 1 rows hold a header string, and type 2 rows hold up to four ListItem cells. setItems
 * flattens the cells into words with per-row offsets, so each cell's tag is its index into words.
 * Clicking a cell opens DetailActivity with the whole list and that index. The catalog link opens
 * a popup grid built from indexItems, and picking an entry scrolls the list to that entry's row.
 */
package com.kk.dict.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.kk.dict.activity.DetailActivity;
import com.kk.dict.cidian.R;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.view.ResultViewItems.ListItem;
import com.kk.dict.view.ResultViewItems.ListItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 课本生字列表：标题行（type 1）下每行最多四个字（type 2），点字打开 DetailActivity；
 * “生字目录”弹出各标题，点一个跳到该标题。
 */
public class HanziListViewOfGrade extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView nameText;
	private TextView catalogText;
	private TextView loadingText;
	private ListView listView;
	private List<ListItem2> items = new ArrayList<ListItem2>();
	/**
	 * 全部的字，按显示顺序；DetailActivity 在其中左右切换
	 */
	private ArrayList<String> words = new ArrayList<String>();
	/**
	 * 每行第一个字在 words 中的位置
	 */
	private List<Integer> firstIndexes = new ArrayList<Integer>();
	/**
	 * Catalog entries for the popup grid; the grid's positions match this list's indices.
	 */
	private ArrayList<HashMap<String, Object>> indexItems = new ArrayList<HashMap<String, Object>>();
	/**
	 * Replaced each time the catalog opens. The close text and grid clicks dismiss whichever popup
	 * is current.
	 */
	private PopupWindow popupWindow;

	public HanziListViewOfGrade(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.hanzi_list_of_grade, this);
		nameText = (TextView) findViewById(R.id.grade_list_name_text);
		catalogText = (TextView) findViewById(R.id.grade_list_catalog_text);
		loadingText = (TextView) findViewById(R.id.grade_list_loading_text);
		listView = (ListView) findViewById(R.id.grade_list_listview);
		catalogText.setOnClickListener(this);
	}

	public void setName(String name) {
		nameText.setText(name);
	}

	public void setLoaded(boolean loaded) {
		loadingText.setVisibility(loaded ? View.GONE : View.VISIBLE);
	}

	public void setItems(List<ListItem2> items) {
		this.items = items;
		words.clear();
		firstIndexes.clear();
		for (ListItem2 item : items) {
			// Header rows also record the current offset, so firstIndexes lines up with list
			// positions. For example, header, 3 characters, header, 4 characters gives 0, 0, 3, 3.
			firstIndexes.add(words.size());
			if (item.type == 2) {
				for (ListItem cell : (List<ListItem>) item.data) {
					words.add(cell.word);
				}
			}
		}
		listView.setAdapter(new GradeAdapter());
	}

	/**
	 * 目录项：键 "text" 为标题，"listViewindex" 为它在列表中的行
	 */
	public void setIndexItems(ArrayList<HashMap<String, Object>> indexItems) {
		this.indexItems = indexItems;
	}

	@Override
	public void onClick(View v) {
		// Branch order is the catalog link, then cells (whose tag is an Integer index), then the
		// only other view using this listener, the popup's close text.
		if (v.equals(catalogText)) {
			View menuView = LayoutInflater.from(getContext()).inflate(R.layout.grade_word_list_popupwindow, null);
			GridView grid = (GridView) menuView.findViewById(R.id.popupwindow_gridview_id);
			// SimpleAdapter copies each entry's text value into the button view of
			// navigation_popupwindow_item.
			grid.setAdapter(new SimpleAdapter(getContext(), indexItems, R.layout.navigation_popupwindow_item,
					new String[] { "text" }, new int[] { R.id.bushouresult_poppupwindow_button_id }));
			grid.setOnItemClickListener(this);
			menuView.findViewById(R.id.popupwindow_close_popup_textview_id).setOnClickListener(this);
			// A focusable popup with a background drawable closes on the back key or an outside
			// touch. A new popup is built on every open.
			popupWindow = new PopupWindow(menuView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			popupWindow.showAsDropDown(catalogText);
		} else if (v.getTag() instanceof Integer) {
			// 点了一个字
			int index = (Integer) v.getTag();
			String word = words.get(index);
			Intent intent = new Intent(getContext(), DetailActivity.class);
			// The list travels as a Serializable ArrayList extra, and index marks the starting
			// word.
			intent.putExtra("id", AppHelper.getWordId(word));
			intent.putExtra("list", words);
			intent.putExtra("index", index);
			intent.putExtra("isadd_history", true);
			getContext().startActivity(intent);
		} else {
			popupWindow.dismiss();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The grid position indexes indexItems directly. Its listViewindex value must be an
		// Integer list row.
		listView.setSelection((Integer) indexItems.get(position).get("listViewindex"));
		popupWindow.dismiss();
	}

	private class GradeAdapter extends BaseAdapter {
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
			// Type 1 maps to view type 0 and everything else to 1, so recycled views always match
			// the kind of row.
			return items.get(position).type == 1 ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ListItem2 item = items.get(position);
			if (item.type == 1) {
				if (convertView == null) {
					// A header view is inflated once and then reused; only its text is reset.
					convertView = LayoutInflater.from(getContext()).inflate(R.layout.word_list_header, null);
				}
				((TextView) convertView.findViewById(R.id.text_header)).setText((String) item.data);
				return convertView;
			}
			LinearLayout row = (LinearLayout) convertView;
			if (row == null) {
				row = new LinearLayout(getContext());
				for (int i = 0; i < 4; i++) {
					TextView cell = new TextView(getContext());
					cell.setGravity(Gravity.CENTER);
					cell.setPadding(0, 16, 0, 16);
					cell.setBackgroundResource(R.drawable.button_default_selector);
					row.addView(cell, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
				}
			}
			List<ListItem> cells = (List<ListItem>) item.data;
			for (int i = 0; i < 4; i++) {
				TextView cell = (TextView) row.getChildAt(i);
				if (i < cells.size()) {
					// Cell text shows the pinyin on one line and the character below it.
					cell.setText(cells.get(i).pinyin + "\n" + cells.get(i).word);
					// The tag is the index into words: row offset 3 plus column 2 gives 5.
					cell.setTag(firstIndexes.get(position) + i);
					cell.setOnClickListener(HanziListViewOfGrade.this);
				} else {
					cell.setText("");
					// Unused cells lose their tag and listener, so a recycled row cannot open a
					// stale word.
					cell.setTag(null);
					cell.setOnClickListener(null);
				}
			}
			return row;
		}
	}
}
