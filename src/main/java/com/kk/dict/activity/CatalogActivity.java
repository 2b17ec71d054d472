/*
 * Lists the entries of one of five catalogs, chosen by the "table" extra, and opens a graded word
 * list for the tapped entry. onCreate maps the table name to its DataRequester call, each made
 * with type 4007, and sets the matching title. The entries come back through onResult and are
 * shown by CatalogAdapter, and the row click listener passes the entry's id, name and a per-table
 * type number to ExamGradedListActivity. A table name outside the five known ones makes no
 * request, so the list stays empty.
 */
package com.kk.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.manager.BaseWorker;
import com.kk.dict.manager.DataRequester;
import com.kk.dict.database.BaseDao.WordEntry;
import com.kk.dict.utils.DebugUtils;

import java.util.List;

public class CatalogActivity extends BaseActivity implements View.OnClickListener, BaseWorker.ResultCallback {

	public static final String TABLE_EXTRA = "table";
	public static final String CLASSICAL = "classical";
	public static final String COMPOSITION = "composition";
	public static final String DICTATION = "dictation";
	public static final String GENERAL = "general";
	public static final String CHENGYU_BIANXI = "chengyu_bianxi";
	
	private Button titleButton; 
	private LayoutInflater inflater;
	
	private ListView listView;
	/**
	 * Set from the type 4007 result; the adapter reads it directly, so it must be non-null and
	 * non-empty before the adapter is attached.
	 */
	private List<WordEntry> catalogItems;
	private String table;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_catalog);
		table = getIntent().getStringExtra(TABLE_EXTRA);
		if (TextUtils.isEmpty(table))
			finish();
		else {
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			titleButton = (Button) findViewById(R.id.catalog_button_title);
			titleButton.setOnClickListener(this);
			listView = (ListView) findViewById(R.id.catalog_listview_id);
			if (table.equals(CLASSICAL)) {
				DataRequester.getInstance().requestClassical(4007, 15L, this);
				((TextView) findViewById(R.id.catalog_title)).setText(R.string.classical_chinese_text);
			} else if (table.equals(COMPOSITION)) {
				DataRequester.getInstance().requestComposition(4007, 15L, this);
				((TextView) findViewById(R.id.catalog_title)).setText(R.string.composition_word);
			} else if (table.equals(DICTATION)) {
				DataRequester.getInstance().requestDictation(4007, 15L, this);
				((TextView) findViewById(R.id.catalog_title)).setText(R.string.word_dictation);
			} else if (table.equals(GENERAL)) {
				DataRequester.getInstance().requestGeneral(4007, 15L, this);
				((TextView) findViewById(R.id.catalog_title)).setText(R.string.word_general);
			} else if (table.equals(CHENGYU_BIANXI)) {
				DataRequester.getInstance().requestChengyuBianxi(4007, 15L, this);
				((TextView) findViewById(R.id.catalog_title)).setText(R.string.chengyu_bianxi);
			}
		}
	}

	@Override
	public void onResult(int type, Object result) {
		switch(type) {
		case 4007:
			catalogItems = (List<WordEntry>) result;
	    	// A null or empty result leaves the list without an adapter, so nothing is shown.
	    	if (catalogItems != null && catalogItems.size() > 0) {
	            listView.setAdapter(new CatalogAdapter());
			}
			break;
		default:
			DebugUtils.failWithCode(type);
		}
	}

	@Override
	protected void onResume() {
		super.setStatusBarDark(false);
        super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onClick(View v) {
		if (v.equals(titleButton)) {
			finish();
		}
	}
	
	/**
	 * Reads the tapped entry from the row's tag, set in getView. The type extra follows the table:
	 * classical 3, composition 4, dictation 5, general 6, chengyu_bianxi 7.
	 */
	private class CatalogItemClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			WordEntry entry = (WordEntry) v.getTag();
			Intent intent = new Intent(CatalogActivity.this, ExamGradedListActivity.class);
			intent.putExtra("text_id", entry.id);
			intent.putExtra("name", entry.name);
			if (table.equals(CLASSICAL)) {
				intent.putExtra("type", 3);
			} else if (table.equals(COMPOSITION)) {
				intent.putExtra("type", 4);
			} else if (table.equals(DICTATION)) {
				intent.putExtra("type", 5);
			} else if (table.equals(GENERAL)) {
				intent.putExtra("type", 6);
			} else if (table.equals(CHENGYU_BIANXI)) {
				intent.putExtra("type", 7);
			}
			startActivity(intent);
		}
	}
	
	private class CatalogAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return catalogItems.size();
		}
		
		@Override
		public Object getItem(int position) {
			return catalogItems.get(position);
		}
		
	    @Override
	    public long getItemId(int position) {
	        return position;
	    }
	    
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their inflated layout and only get new text, tag and listener
			// below.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.recommend_listview_children_view, null);
			}
			TextView nameText = (TextView) convertView.findViewById(R.id.recommend_vocabulary_name_text);
			TextView detailText = (TextView) convertView.findViewById(R.id.recommend_vocabulary_detail_text);
			
			WordEntry entry = catalogItems.get(position);
			
			nameText.setText(entry.name);
			detailText.setText(entry.description);
			
			// The tag is replaced on every bind, so a recycled row opens the entry it now shows
			// and not the one it showed before.
			convertView.setTag(entry);
			convertView.setOnClickListener(new CatalogItemClickListener());
			
			return convertView;
		}
		
	}
	
}
