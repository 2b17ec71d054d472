/*
 * Supplies the paging hooks NewsBaseActivity calls: fetchPage asks ContentRepository.getAds for
 * ten items, parseList turns the AdList reply into list entries, getItems and getAdapter expose
 * the one items list that NewsAdapter draws, and openItem handles taps. The list view's header
 * shifts tap positions by one against that list.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.dict.cidian.R;
import com.kk.dict.user.content.AdList;
import com.kk.dict.user.content.ContentRepository;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.PullRefreshListViewNews;
import com.kk.dict.volley.VolleyImageManager;

import java.util.LinkedList;
import java.util.List;

/**
 * 资讯列表（首页“更多”）：文章、专题和下载，分页来自 ContentRepository.getAds。
 * 标题栏的标签点击后回到列表顶部，关闭按钮结束页面。
 */
public class InfoActivity extends NewsBaseActivity {
	private static final int PAGE_SIZE = 10;

	final TabHandler tabHandler = new TabHandler();
	/**
	 * Every loaded item in display order; NewsAdapter indexes it directly, while openItem
	 * subtracts one for the header row.
	 */
	private final LinkedList<Object> items = new LinkedList<Object>();
	private final NewsAdapter adapter = new NewsAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		listView = (PullRefreshListViewNews) findViewById(R.id.news_list);
		footerView = findViewById(R.id.result_faild);
		footerView.setVisibility(View.GONE);
		bottomLoadingView = findViewById(R.id.to_top_btn);
		bottomLoadingView.setVisibility(View.GONE);
		loadingView = findViewById(R.id.loading_view);
		TextView titleView = (TextView) findViewById(R.id.header_title_textview_id);
		titleView.setText(R.string.info_title);
		titleView.setOnClickListener(new InfoTabClickListener(this));
		findViewById(R.id.header_back_button_id).setOnClickListener(new InfoTabCloseClickListener(this));
		init(this);
	}

	@Override
	protected void onResume() {
		super.setStatusBarDark(false);
		super.onResume();
	}

	@Override
	Object fetchPage(int page) {
		return ContentRepository.getInstance().getAds(page, PAGE_SIZE, this);
	}

	@Override
	List<Object> parseList(Object response) {
		// The cast expects the AdList that getAds returned, and the page's items are copied into a
		// new LinkedList, so the caller gets its own list.
		return new LinkedList<Object>(((AdList) response).items);
	}

	@Override
	List<Object> getItems() {
		return items;
	}

	@Override
	BaseAdapter getAdapter() {
		return adapter;
	}

	@Override
	int getPageSize() {
		return PAGE_SIZE;
	}

	/**
	 * 与首页的资讯一样：1 打开文章，2 打开专题，其余发下载广播。位置 0 是列表头。
	 */
	@Override
	void openItem(int position) {
		// Item n sits at position n+1 because position 0 is the header. With 10 items, positions 1
		// to 10 map to indices 0 to 9, and position 11, a row past the items, is ignored.
		if (position - 1 > items.size() - 1) {
			return;
		}
		// Checked before the item is read, so without a connection no article, subject or download
		// starts.
		if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.without_network_toast_text, Toast.LENGTH_SHORT).show();
			return;
		}
		AdList.NewsItem item = (AdList.NewsItem) items.get(position - 1);
		if (item.type == 1) {
			// The first image goes in as the share thumbnail, so imageUrls must hold at least one
			// entry. categoryId is passed as an Integer extra.
			startActivity(new Intent(this, NewsDetailActivity.class).putExtra(NewsDetailActivity.EXTRA_ARTICLE_ID, item.articleId)
					.putExtra(NewsDetailActivity.EXTRA_CATEGORY_ID, Integer.valueOf(item.categoryId)).putExtra(NewsDetailActivity.EXTRA_THUMB_URL, item.imageUrls[0])
					.putExtra(NewsDetailActivity.EXTRA_SHARE_TITLE, item.title).putExtra(NewsDetailActivity.EXTRA_CATEGORY_NAME, item.categoryName));
		} else if (item.type == 2) {
			startActivity(new Intent(this, SubjectActivity.class).putExtra(SubjectActivity.EXTRA_SUBJECT_ID, item.articleId).putExtra("category_name", item.title));
		} else {
			// A download is only announced as a broadcast carrying the URL; this page does not
			// follow the download itself.
			sendBroadcast(new Intent("com.kk.dict.cidian.action_broadcast_download_file").putExtra("param_download_url", item.downloadUrl));
			Toast.makeText(this, R.string.news_startdownload, Toast.LENGTH_SHORT).show();
		}
	}

	class TabHandler {
		void onTabClick(View view) {
			onToTopClick(view);
		}
	}

	class NewsAdapter extends BaseAdapter {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(InfoActivity.this).inflate(R.layout.news_info_item_type_normal, null);
			}
			// There is no header offset here, because the header belongs to the list view and not
			// to this adapter.
			AdList.NewsItem item = (AdList.NewsItem) items.get(position);
			((TextView) convertView.findViewById(R.id.title)).setText(item.title);
			((TextView) convertView.findViewById(R.id.type_name)).setText(item.type == 3 ? item.label : item.categoryName);
			VolleyImageManager.getInstance(InfoActivity.this).displayNetworkImage(item.imageUrls[0],
					(NetworkImageView) convertView.findViewById(R.id.img_vover), R.drawable.news_icon_default);
			return convertView;
		}
	}
}
