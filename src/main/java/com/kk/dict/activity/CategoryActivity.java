/*
 * Shows one news category as a paged list on top of NewsBaseActivity, which this class feeds
 * through fetchPage, parseList, getItems, getAdapter, getPageSize and openItem. The category id
 * and name arrive as intent extras. The name is shown both as the header title and as the type
 * label on every row. fetchPage asks ContentRepository for a page of PAGE_SIZE items. parseList
 * drops repeated ids within that page. Tapping a row opens NewsDetailActivity, but only while a
 * network connection is available. newsItems is the list the adapter draws from.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.dict.cidian.R;
import com.kk.dict.user.content.CategoryList;
import com.kk.dict.user.content.CategoryList.CategoryItem;
import com.kk.dict.user.content.ContentRepository;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.PullRefreshListViewNews;
import com.kk.dict.volley.VolleyImageManager;

import java.util.LinkedList;
import java.util.List;

public class CategoryActivity extends NewsBaseActivity {
	/**
	 * Both the page size sent to ContentRepository and the value getPageSize returns.
	 */
	private static final int PAGE_SIZE = 10;
	
	private View headerBackButton, headerMoreButton;
	private TextView headerTitleView;
	private LayoutInflater inflater;
	
	private NewsAdapter newsAdapter;
	private LinkedList<Object> newsItems;
	private int categoryId;
	private String categoryName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		// The extras are read before initViews, which uses categoryName for the header title.
		categoryName = getIntent().getStringExtra(NewsDetailActivity.EXTRA_CATEGORY_NAME);
		categoryId = getIntent().getIntExtra(NewsDetailActivity.EXTRA_CATEGORY_ID, 0);
		initViews();
		
		inflater = LayoutInflater.from(this);
		
		// The item list and adapter are created before init(this), because getItems and getAdapter
		// return these fields.
		newsItems = new LinkedList<Object>();
		
		newsAdapter = new NewsAdapter();
		init(this);
	}
	
	@Override
	protected void onResume() {
		super.setStatusBarDark(false);
		super.onResume();
	}
	
	private void initViews() {
		// These four views are fields of the base class and are assigned here; the failure footer
		// and the to-top button start hidden.
		listView = (PullRefreshListViewNews) findViewById(R.id.news_list);
		footerView = findViewById(R.id.result_faild);
		footerView.setVisibility(View.GONE);
		bottomLoadingView = findViewById(R.id.to_top_btn);
		bottomLoadingView.setVisibility(View.GONE);
		loadingView = findViewById(R.id.loading_view);
		
		headerBackButton = findViewById(R.id.header_back_button_id);
		headerMoreButton = findViewById(R.id.header_more_button_id);
		headerTitleView = (TextView) findViewById(R.id.header_title_textview_id);
		if (categoryName != null && !TextUtils.isEmpty(categoryName)) {
			headerTitleView.setText(categoryName);
		}
	}

	public void onBackClick(View view) {
		onBackPressed();
	}

	@Override
	Object fetchPage(int page) {
		// The page number sent is the activity's page field, not the page argument.
		return ContentRepository.getInstance().getCategories(categoryId, this.page, PAGE_SIZE, this);
	}

	@Override
	List<Object> parseList(Object response) {
		CategoryList categoryList = (CategoryList) response;
		List<Object> list = new LinkedList<Object>();
		// Removes repeated ids only within this one response, so ids a, b, a become a, b. It does
		// not check items already in newsItems. Each item is compared with every item kept so far.
		for (CategoryItem item : categoryList.items) {
			boolean exists = false;
			for (int i = 0; i < list.size(); i++) {
				if (((CategoryItem) list.get(i)).id.equals(item.id)) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				list.add(item);
			}
		}
		return list;
	}

	@Override
	List<Object> getItems() {
		return newsItems;
	}

	@Override
	BaseAdapter getAdapter() {
		return newsAdapter;
	}

	@Override
	int getPageSize() {
		return PAGE_SIZE;
	}

	@Override
	void openItem(int position) {
		// List positions are one higher than newsItems indexes: with 10 items, position 10 opens
		// index 9 and position 11 does nothing.
		if (position - 1 > newsItems.size() - 1)
			return;
		// When offline, the toast from checkNetwork is shown and no screen is opened.
		if (!checkNetwork())
			return;

		CategoryItem item = (CategoryItem) newsItems.get(position - 1);
		startActivity(new Intent(this, NewsDetailActivity.class)
		.putExtra(NewsDetailActivity.EXTRA_ARTICLE_ID, item.id)
		.putExtra(NewsDetailActivity.EXTRA_CATEGORY_ID, categoryId)
		.putExtra(NewsDetailActivity.EXTRA_THUMB_URL, item.thumbUrl)
		.putExtra(NewsDetailActivity.EXTRA_SHARE_TITLE, item.title)
		.putExtra(NewsDetailActivity.EXTRA_CATEGORY_NAME, categoryName));
	}
	
	private boolean checkNetwork() {
		boolean connected = NetworkUtils.isNetworkAvailable(this);
		if (!connected)
			Toast.makeText(this, R.string.without_network_toast_text, Toast.LENGTH_SHORT).show();
		return connected;
	}
	
	static class ViewHolder {
		NetworkImageView thumbView;
		TextView titleView, typeView;
	}
	
	class NewsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return newsItems.size();
		}

		@Override
		public Object getItem(int position) {
			return newsItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			CategoryItem item = (CategoryItem) newsItems.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.news_info_item_type_normal, null);
				holder = new ViewHolder();
				holder.thumbView = (NetworkImageView) convertView.findViewById(R.id.img_vover);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.typeView = (TextView) convertView.findViewById(R.id.type_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A recycled view without a ViewHolder tag is returned as it is, without new content.
			if (holder == null) {
				Log.d("xxxx", "ca holder == null");
				return convertView;
			}
			String url = item.thumbUrl;
			// The default drawable is passed along with the URL, so a row still has an image when
			// the thumbnail cannot be loaded.
			VolleyImageManager.getInstance(CategoryActivity.this).displayNetworkImage(
					url, holder.thumbView, R.drawable.news_icon_default);
			holder.typeView.setText(categoryName);
			holder.titleView.setText(item.title);
			return convertView;
		}
		
	}
	
}
