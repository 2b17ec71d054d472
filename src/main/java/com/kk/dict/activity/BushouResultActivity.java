/*
 * Shows the characters filed under one radical, passed in as the "bushou" extra, grouped by stroke
 * count; an empty extra closes the screen. A type 11 request returns counts, and those counts plus
 * the word-range setting decide whether the type 6 character request uses variant 0 or 1 and
 * whether the list is marked all shown. When the type 6 result arrives, buildListItems turns the
 * flat character list into stroke-count headers, rows of up to four cells and four band sections,
 * and hands them to the HanziListView. A reload from the list repeats the type 6 request with
 * variant 0.
 */
package com.kk.dict.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.manager.BaseWorker;
import com.kk.dict.manager.SearchManager;
import com.kk.dict.manager.data.summary.SearchResultInfo;
import com.kk.dict.data.db.entity.DictWordEntry;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.view.HanziListView;
import com.kk.dict.view.HanziListView.Section;
import com.kk.dict.view.ResultViewItems.ListItem;
import com.kk.dict.view.ResultViewItems.ListItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class BushouResultActivity extends BaseActivity implements
		View.OnClickListener, BaseWorker.ResultCallback, HanziListView.ReloadListener {
	public static final String BUSHOU_EXTRA = "bushou";
	private HanziListView resultList;
	
	private Button titleButton;
	private String bushou;
	/**
	 * Filled by the type 6 result and read only by buildListItems.
	 */
	private List<DictWordEntry> hanziList;
	private Resources resources;
	/**
	 * One slot per stroke band (0 to 4, 5 to 9, 10 to 14, 15 and more); rebuilt on every type 6
	 * result, and a band with no characters stays null.
	 */
	private HanziListView.Section[] sections;

	/**
	 * Band titles indexed the same way as sections, so strokeTypeNames[i] titles sections[i].
	 */
	private String[] strokeTypeNames;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bushou = getIntent().getStringExtra(BUSHOU_EXTRA);
		if (TextUtils.isEmpty(bushou))
			finish();
		else {
			setContentView(R.layout.bushou_result_list);
			resources = getResources();
			
			titleButton = (Button) findViewById(R.id.button_title);
			resultList = (HanziListView) findViewById(R.id.bushou_result_list_id);
			resultList.setReloadListener(this);
			titleButton.setOnClickListener(this);
			
			// Must run before any result arrives, because buildListItems reads these names.
			initStrokeTypeNames();

			// The answer comes back through onResult with type 11, which then starts the character
			// request.
			SearchManager.getInstance().request(11, bushou, this);
		}
	}

	private void initStrokeTypeNames() {
		strokeTypeNames = new String[4];
		strokeTypeNames[0] = resources.getString(R.string.bihuashutype_1);
		strokeTypeNames[1] = resources.getString(R.string.bihuashutype_2);
		strokeTypeNames[2] = resources.getString(R.string.bihuashutype_3);
		strokeTypeNames[3] = resources.getString(R.string.bihuashutype_4);
	}
	
	@Override
	protected void onResume() {
		super.setStatusBarDark(false);
		super.onResume();
		EventLogger.logEvent(this, "bushou_result_resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public void onResult(int type, Object result) {
		switch(type) {
		case 11:
			SearchResultInfo pageInfo = (SearchResultInfo) result;
			// small result sets, the last page or the first page use search variant 0
			boolean showAll = (pageInfo.totalCount <= 10);
			// For example, totalCount 20 and matchCount 16 leave 4 unmatched, so everything is
			// shown; totalCount 30 and matchCount 10 leave 20, so variant 1 is used.
			if (pageInfo.totalCount - pageInfo.matchCount <= 5) {
				showAll = true;
			}
			if (pageInfo.matchCount == 0) {
				showAll = true;
			}

			// Word range 2 overrides the count rules: variant 0 is always requested and the list
			// is marked all shown.
			if (AppSettings.getWordRange(this) == 2) {
				SearchManager.getInstance().request(6, bushou,
						0, 1075L, this);
				resultList.setAllShown(true);
				break;
			}
			if (showAll) {
				SearchManager.getInstance().request(6, bushou,
						0, 1075L, this);
			} else {
				SearchManager.getInstance().request(6, bushou,
						1, 1075L, this);
			}
			resultList.setAllShown(showAll);
			break;
		case 6:
			hanziList = (List<DictWordEntry>) result;
			// Must come before setData, since buildListItems rebuilds the sections array that
			// setData receives.
			List<ListItem2> strokeTypeList = buildListItems();
			resultList.setData(bushou, sections);
			resultList.setItems(strokeTypeList);
			break;
		default:
			DebugUtils.failWithCode(type);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(titleButton)) {
			finish();
		}
	}
	
	/**
	 * A header is started only when the stroke count rises above the previous one, so the
	 * characters are expected in ascending stroke order; a smaller count simply joins the current
	 * group. For example, six 3-stroke characters produce a header, a row of four and a row of
	 * two.
	 */
	private List<ListItem2> buildListItems() {
		List<ListItem2> items = new ArrayList();
		sections = new Section[4];
		ArrayList<HashMap<String, Object>> strokeList = new ArrayList();
		List<ListItem> list = new LinkedList<ListItem>();
		
		int lastStroke = -1;
		int lastStrokeType = -1;
		int strokeType = -1;
		for (DictWordEntry item : hanziList) {
			int stroke = item.strokeCount;
			// Closes the pending row of the previous stroke count, so no row mixes two stroke
			// counts.
			if (stroke > lastStroke) {
				if (list.size() > 0) {
					ListItem2 rowItem = new ListItem2();
					rowItem.type = 2;
					rowItem.data = list;
					rowItem.strokeType = strokeType;
					items.add(rowItem);
					list = new LinkedList<ListItem>();
				}
				
				switch(stroke) {
				case 0:
				case 1:
				case 2:
				case 3:
				case 4:
					strokeType = 0;
					break;
				case 5:
				case 6:
				case 7:
				case 8:
				case 9:
					strokeType = 1;
					break;
				case 10:
				case 11:
				case 12:
				case 13:
				case 14:
					strokeType = 2;
					break;
				default:
					strokeType = 3;
					break;
				}
				// Each band's section is recorded only the first time a higher band appears, and
				// its position is the index its header is about to take.
				if (strokeType > lastStrokeType) {
					sections[strokeType] = new Section();
					sections[strokeType].title = strokeTypeNames[strokeType];
					sections[strokeType].position = items.size();
					lastStrokeType = strokeType;
				}
				
				String unitFormat = resources.getString(R.string.bihuashu_unit);
				HashMap<String, Object> map = new HashMap();
				map.put("text", String.format(unitFormat, stroke));
				// listViewindex is the index in items where this stroke count's header goes.
				map.put("listViewindex", items.size());
				strokeList.add(map);

				ListItem2 header = new ListItem2();
				header.type = 1;
				header.data = String.format(unitFormat, stroke);
				header.strokeType = strokeType;
				items.add(header);
			}
			
			// Checked before adding the cell, so a row holds at most four characters.
			if (list.size() >= 4) {
				ListItem2 rowItem = new ListItem2();
				rowItem.type = 2;
				rowItem.data = list;
				rowItem.strokeType = strokeType;
				items.add(rowItem);
				list = new LinkedList<ListItem>();
			}
			
			ListItem cell = new ListItem();
			cell.word = item.word;
			// Readings separated by '#' are shown separated by commas.
			cell.pinyin = item.pinyin.replace("#", ",");
			cell.grade = item.grade;
			list.add(cell);
			
			lastStroke = stroke;
		}
		
		// Flushes the last partial row, which the loop leaves pending.
		if (list.size() > 0) {
			ListItem2 rowItem = new ListItem2();
			rowItem.type = 2;
			rowItem.data = list;
			rowItem.strokeType = strokeType;
			items.add(rowItem);
		}

		resultList.setStrokeCounts(strokeList);
		return items;
	}

	@Override
	public void reloadData() {
		SearchManager.getInstance().request(6, bushou,
				0, 1075L, this);
	}
	
}
