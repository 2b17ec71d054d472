/*
 * Shows a list of articles belonging to one subject and opens an article's detail screen on tap.
 * The subject id and an optional title come from the starting Intent. The list, footer and loading
 * views are handed to NewsBaseActivity through its inherited fields. This class overrides its
 * hooks to fetch a page from ContentRepository, turn the response into items, and expose the item
 * list, adapter and page size, while SubjectAdapter renders rows from that same list.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.kk.dict.volley.VolleyImageManager;
import com.kk.dict.user.content.ContentRepository;
import com.kk.dict.user.content.SubjectList;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.view.PullRefreshListViewNews;

import java.util.LinkedList;
import java.util.List;

public class SubjectActivity extends NewsBaseActivity {
	/**
	 * Intent extra key for the subject id sent to ContentRepository with every page request.
	 */
	public static final String EXTRA_SUBJECT_ID = "subject_id";
	/**
	 * Items requested per page; getPageSize() returns the same value.
	 */
	private static final int PAGE_SIZE = 10;
	/**
	 * The only message code SubjectHandler acts on; msg.obj carries the new title.
	 */
	private static final int MSG_TITLE_UPDATE = 1;

	SubjectHandler subjectHandler;

	private View backButton;
	private View moreButton;
	private TextView titleView;
	private LayoutInflater inflater;
	/**
	 * Shared by getItems() and the adapter, so the rows shown are exactly its entries, each a
	 * SubjectList.SubjectItem.
	 */
	private LinkedList<Object> items;
	private SubjectAdapter adapter;
	private String categoryName;
	private String subjectId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.category);
		categoryName  = getIntent().getStringExtra("category_name");
		subjectId  = getIntent().getStringExtra(EXTRA_SUBJECT_ID);
		// initViews() must run after categoryName is read from the Intent, because it uses it to
		// set the header title.
		initViews();
		inflater = LayoutInflater.from(this);
		items = new LinkedList<Object>();
		// The item list and adapter are created before init(this), so getItems() and getAdapter()
		// return non-null values from then on.
		adapter = new SubjectAdapter();
		init(this);
		subjectHandler = new SubjectHandler();
	}

	private void initViews() {
		listView =(PullRefreshListViewNews) findViewById(R.id.news_list);
		footerView =  findViewById(R.id.result_faild);
		footerView.setVisibility(View.GONE);
		bottomLoadingView =  findViewById(R.id.to_top_btn);
		bottomLoadingView.setVisibility(View.GONE);
		loadingView =  findViewById(R.id.loading_view);
		backButton = findViewById(R.id.header_back_button_id);
		moreButton = findViewById(R.id.header_more_button_id);
		titleView = (TextView) findViewById(R.id.header_title_textview_id);
		// The title is set only for a non-empty name; otherwise the layout's own text stays.
		if(categoryName != null && !TextUtils.isEmpty(categoryName)){
			titleView.setText(categoryName);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.setStatusBarDark(false);
		super.onResume();
	}

	@Override
	Object fetchPage(int page) {
		// Requests PAGE_SIZE items for subjectId using the page field, with this activity passed
		// as the last argument.
		return ContentRepository.getInstance().getSubject(subjectId, this.page, PAGE_SIZE, this);
	}

	@Override
	List<Object> parseList(Object response) {
		// Casts the response to SubjectList and drops repeated articleIds within it, keeping the
		// first; example: ids a, b, a give a, b. Items from earlier pages are not compared.
		SubjectList subjectList = (SubjectList) response;
		List<Object> newList = new LinkedList<Object>();
		for (SubjectList.SubjectItem item : subjectList.items) {
			boolean exists = false;
			for (int i = 0; i < newList.size(); i++) {
				if (((SubjectList.SubjectItem) newList.get(i)).articleId.equals(item.articleId)) {
					exists = true;
					break;
				}
			}
			if (!exists) {
				newList.add(item);
			}
		}
		return newList;
	}

	public void onBackClick(View view)  {
		onBackPressed() ;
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

	@Override
	void openItem(int position) {
		// position is one-based, so the item index is position - 1; example: with 10 items,
		// position 11 gives 10 > 9 and returns, while position 10 opens index 9.
		if(position -1 > items.size() -1){
			return;
		}
		// Without a network the detail screen is not opened and a short toast is shown.
		if(!checkNetwork()){
			return;
		}
		SubjectList.SubjectItem item = (SubjectList.SubjectItem) items.get(position -1);
		// The detail screen receives the article id, the category id as an Integer, the thumbnail
		// URL, the title for sharing and the category name.
		Intent intent = new Intent(this,NewsDetailActivity.class);
		intent.putExtra(NewsDetailActivity.EXTRA_ARTICLE_ID, item.articleId);
		intent.putExtra(NewsDetailActivity.EXTRA_CATEGORY_ID, Integer.valueOf(item.categoryId));
		intent.putExtra(NewsDetailActivity.EXTRA_THUMB_URL, item.thumbUrl);
		intent.putExtra(NewsDetailActivity.EXTRA_SHARE_TITLE, item.title);
		intent.putExtra(NewsDetailActivity.EXTRA_CATEGORY_NAME, item.categoryName);
		startActivity(intent);
	}

	private boolean checkNetwork() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			return true;
		} else {
			Toast.makeText(this, R.string.without_network_toast_text, Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	class SubjectAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int pos) {
			return items.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			// Every item is a SubjectItem, so all rows use the normal news layout.
			SubjectList.SubjectItem item = (SubjectList.SubjectItem) items
					.get(pos);
			ItemViewHolder holder = null;
				View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.news_info_item_type_normal, null);
				holder = new ItemViewHolder();
				holder.image = (NetworkImageView) view
						.findViewById(R.id.img_vover);
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.typeName = (TextView) view
						.findViewById(R.id.type_name);
				view.setTag(holder);
			} else {
				// A recycled row reuses the holder stored in its tag, so findViewById is skipped.
				holder = (ItemViewHolder) convertView.getTag();
			}
				if (holder == null) {
					Log.d("xxxx","sb holder == null");
				} else {
					// Loads the thumbnail into the row with news_icon_default as the default
					// image.
					VolleyImageManager.getInstance(SubjectActivity.this).displayNetworkImage(
							item.thumbUrl, holder.image,
							R.drawable.news_icon_default);
					holder.typeName.setText(item.categoryName);
					holder.title.setText(item.title);
				}
			return view;
		}
	}

	class SubjectHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_TITLE_UPDATE:
					// String.valueOf turns a null obj into the text "null".
					titleView.setText(String.valueOf(msg.obj));
					break;
				default:
					break;
			}
		}

	}

	/**
	 * Caches a row's child views; each instance is stored as its row's tag.
	 */
	static class ItemViewHolder {
		NetworkImageView image;
		TextView title;
		TextView typeName;
	}
}
