/*
 * Lists exam word lists under group titles. onCreate requests them with code 4002, and onResult
 * flattens the grouped answer into rows. ExamAdapter shows each String as a header and each
 * WordEntry as a clickable row. A row click reads the WordEntry from the view tag and opens
 * ExamGradedListActivity with its id, title and name.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.database.BaseDao.WordEntry;
import com.kk.dict.manager.BaseWorker;
import com.kk.dict.manager.DataRequester;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.Entity.GroupedWords;

import java.util.ArrayList;
import java.util.List;

/**
 * 考试词表：exam 表的词表按标题分组列出，点一项打开 ExamGradedListActivity（type 2）。
 */
public class ExamGradedActivity extends BaseActivity implements View.OnClickListener, BaseWorker.ResultCallback {

	private Button titleButton;
	private ListView listView;
	/**
	 * 分组标题（String）与词表（WordEntry）按显示顺序排成一列
	 */
	private List<Object> rows = new ArrayList<Object>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_graded);
		titleButton = (Button) findViewById(R.id.button_title);
		titleButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.exam_graded_listview_id);
		// 15L: id, title, name and description
		DataRequester.getInstance().requestExam(4002, 15L, this);
	}

	@Override
	protected void onResume() {
		super.setStatusBarDark(false);
		super.onResume();
		EventLogger.logEvent(this, "exam_graded_resume");
	}

	@Override
	public void onResult(int requestCode, Object result) {
		switch (requestCode) {
			case 4002:
				GroupedWords grouped = (GroupedWords) result;
				// titles and entries are read by the same index, so entries must hold one list per
				// title. For example, titles [A, B] with entries [[e1, e2], [e3]] give rows A, e1,
				// e2, B, e3.
				for (int i = 0; i < grouped.titles.size(); i++) {
					rows.add(grouped.titles.get(i));
					rows.addAll(grouped.entries.get(i));
				}
				// The adapter is attached only after rows is filled.
				listView.setAdapter(new ExamAdapter());
				break;
			default:
				// Any other code reaching this callback is reported through DebugUtils.
				DebugUtils.failWithCode(requestCode);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v.equals(titleButton)) {
			finish();
		} else {
			// Only word rows get this listener, so any clicked view other than the title carries a
			// WordEntry tag.
			WordEntry entry = (WordEntry) v.getTag();
			Intent intent = new Intent(this, ExamGradedListActivity.class);
			intent.putExtra("text_id", entry.id);
			intent.putExtra("title", entry.title);
			intent.putExtra("name", entry.name);
			// Type 2 is passed for every list opened from this screen.
			intent.putExtra("type", 2);
			startActivity(intent);
		}
	}

	private class ExamAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return rows.size();
		}

		@Override
		public Object getItem(int position) {
			return rows.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Two view types keep recycled header and row views apart, so a non-null convertView
		 * always has the layout this position needs.
		 */
		@Override
		public int getItemViewType(int position) {
			return rows.get(position) instanceof String ? 0 : 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object row = rows.get(position);
			if (row instanceof String) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(R.layout.word_list_header, null);
				}
				((TextView) convertView.findViewById(R.id.text_header)).setText((String) row);
				return convertView;
			}
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.recommend_listview_children_view, null);
			}
			WordEntry entry = (WordEntry) row;
			((TextView) convertView.findViewById(R.id.recommend_vocabulary_name_text)).setText(entry.name);
			((TextView) convertView.findViewById(R.id.recommend_vocabulary_detail_text)).setText(entry.description);
			// Tag and listener are set on every bind, because a recycled view arrives carrying
			// another position's entry.
			convertView.setTag(entry);
			convertView.setOnClickListener(ExamGradedActivity.this);
			return convertView;
		}
	}
}
