/*
 * Looks up characters by stroke count or by the first strokes of their stroke order, sends each
 * query to SearchManager and rebuilds the list when an answer arrives. A grid tap searches one
 * stroke count. Stroke-button taps grow or shrink strokeKeys and search by that prefix. Each
 * request gets a fresh LatestResultCallback whose serial lets only the newest answer through.
 * onResult then turns the entry list into header rows and rows of up to four cells for
 * HanziListView.
 */
package com.kk.dict.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.data.db.entity.DictWordEntry;
import com.kk.dict.manager.BaseWorker;
import com.kk.dict.manager.SearchManager;
import com.kk.dict.utils.StrokeData;
import com.kk.dict.utils.StrokeEncoder;
import com.kk.dict.view.HanziListView;
import com.kk.dict.view.ResultViewItems.ListItem;
import com.kk.dict.view.ResultViewItems.ListItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 笔画查字：点一个笔画数列出该笔画数的汉字（SearchManager 12）；或依次点笔画，列出笔顺以这些笔画开头的汉字
 * （SearchManager 14），按笔画数分组。
 */
public class BihuashuActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, BaseWorker.ResultCallback, HanziListView.ReloadListener {
	private Button titleButton;
	private HanziListView resultList;
	/**
	 * 点过的笔画，StrokeEncoder 的数字
	 */
	private String strokeKeys = "";
	/**
	 * Code and key of the last search: reloadData repeats them, and onResult ignores answers for
	 * any other code.
	 */
	private int requestCode;
	private String requestKey;
	/**
	 * 查询的序号：工作线程不止一个，先发的查询可能后返回
	 */
	private int requestSerial;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bihuashu);
		titleButton = (Button) findViewById(R.id.button_title);
		titleButton.setOnClickListener(this);
		resultList = (HanziListView) findViewById(R.id.bihuashu_result);
		resultList.setReloadListener(this);

		List<String> labels = new ArrayList<String>();
		for (StrokeData.StrokeItem item : StrokeData.STROKE_LIST) {
			labels.add(item.label);
		}
		GridView grid = (GridView) findViewById(R.id.bihuashu_grid);
		grid.setAdapter(new ArrayAdapter<String>(this, R.layout.bihuashu_grid_item, labels));
		grid.setOnItemClickListener(this);

		// Every child of this group is cast to Button. Tagged buttons add their tag as a stroke,
		// and untagged ones delete the last stroke in onClick.
		ViewGroup strokes = (ViewGroup) findViewById(R.id.bihuashu_strokes);
		for (int i = 0; i < strokes.getChildCount(); i++) {
			Button button = (Button) strokes.getChildAt(i);
			if (button.getTag() != null) {
				button.setText(StrokeEncoder.encodeStrokes((String) button.getTag()));
			}
			button.setOnClickListener(this);
		}
	}

	@Override
	protected void onResume() {
		super.setStatusBarDark(false);
		super.onResume();
		EventLogger.logEvent(this, "bihuashu_resume");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A stroke-count search starts a fresh prefix, so the next stroke tap does not extend
		// strokes entered earlier.
		strokeKeys = "";
		int strokeCount = StrokeData.STROKE_LIST.get(position).index;
		search(12, String.valueOf(strokeCount), getString(R.string.bihuashu_unit, strokeCount));
	}

	@Override
	public void onClick(View v) {
		if (v.equals(titleButton)) {
			finish();
			return;
		}
		if (v.getTag() != null) {
			// Taps beyond MAX_LENGTH are ignored; the prefix is never trimmed to make room.
			if (strokeKeys.length() < StrokeData.MAX_LENGTH) {
				strokeKeys += v.getTag();
			}
		} else if (strokeKeys.length() > 0) {
			// 删除最后一笔
			strokeKeys = strokeKeys.substring(0, strokeKeys.length() - 1);
		}
		// With no strokes left, no query is sent and the list is emptied directly.
		if (TextUtils.isEmpty(strokeKeys)) {
			resultList.setData("", new HanziListView.Section[0]);
			resultList.setStrokeCounts(new ArrayList<HashMap<String, Object>>());
			resultList.setItems(new ArrayList<ListItem2>());
		} else {
			search(14, strokeKeys, StrokeEncoder.encodeStrokes(strokeKeys));
		}
	}

	/**
	 * 设置为只列常用字时先列常用字，“显示全部汉字”再列全部
	 */
	private void search(int code, String key, String title) {
		requestCode = code;
		requestKey = key;
		resultList.setData(title, new HanziListView.Section[0]);
		// Word range 2 asks for all characters (variant 0) and marks the list as already showing
		// everything; any other range asks for variant 1 first.
		int variant = AppSettings.getWordRange(this) == 2 ? 0 : 1;
		resultList.setAllShown(variant == 0);
		SearchManager.getInstance().request(code, key, variant, 1075L, new LatestResultCallback());
	}

	@Override
	public void reloadData() {
		// Repeats the last search with variant 0, the full list, whatever variant the first
		// request used.
		SearchManager.getInstance().request(requestCode, requestKey, 0, 1075L, new LatestResultCallback());
	}

	/**
	 * 结果按笔画数分组：每个笔画数一个标题行，其下每行最多四个字
	 */
	@Override
	public void onResult(int requestCode, Object resultData) {
		// 只显示最近一次查询的结果
		if (requestCode != this.requestCode) {
			return;
		}
		List<ListItem2> items = new ArrayList<ListItem2>();
		ArrayList<HashMap<String, Object>> strokeCounts = new ArrayList<HashMap<String, Object>>();
		List<ListItem> row = null;
		int lastStroke = -1;
		// Example: counts 3,3,3,3,3,4 give items header(3), a row of 4, a row of 1, header(4), a
		// row of 1, with strokeCounts indices 0 and 3.
		for (DictWordEntry entry : (List<DictWordEntry>) resultData) {
			// A header is added whenever the count differs from the previous entry, so entries
			// must arrive grouped by count or a count gets several headers.
			if (entry.strokeCount != lastStroke) {
				lastStroke = entry.strokeCount;
				ListItem2 header = new ListItem2();
				header.type = 1;
				header.data = getString(R.string.bihuashu_unit, lastStroke);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("text", header.data);
				// listViewindex is the header's position in items, so a group can be located in
				// the list.
				map.put("listViewindex", items.size());
				strokeCounts.add(map);
				items.add(header);
				// Resetting row forces the first character of a new group onto a new row.
				row = null;
			}
			if (row == null || row.size() >= 4) {
				row = new LinkedList<ListItem>();
				ListItem2 rowItem = new ListItem2();
				rowItem.type = 2;
				rowItem.data = row;
				items.add(rowItem);
			}
			ListItem cell = new ListItem();
			cell.word = entry.word;
			// Any '#' in the pinyin is shown as a comma.
			cell.pinyin = entry.pinyin.replace("#", ",");
			cell.grade = entry.grade;
			row.add(cell);
		}
		resultList.setStrokeCounts(strokeCounts);
		resultList.setItems(items);
	}

	/**
	 * 只把最近一次查询的结果交给 onResult
	 */
	private class LatestResultCallback implements BaseWorker.ResultCallback {
		/**
		 * Field initialisers run at construction, so each new callback takes the next serial and
		 * makes every earlier callback stale.
		 */
		private final int serial = ++requestSerial;

		@Override
		public void onResult(int requestCode, Object resultData) {
			if (serial == requestSerial) {
				BihuashuActivity.this.onResult(requestCode, resultData);
			}
		}
	}
}
