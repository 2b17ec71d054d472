/*
 * Shows a paged list of recommended apps loaded as JSON over HTTP, with pull-to-refresh,
 * load-more, retry, and a tap that opens the app's url. loadPage builds the URL from offset and
 * requestType and starts AppListLoadTask; its background step only fetches, and onProgressUpdate
 * on the main thread parses rows into the shared items list and posts a result code to
 * LoadHandler. LoadHandler switches between content, waiting and error views and stops the list's
 * indicators. The volatile loading flag admits one request at a time, while refreshing and
 * loadingMore tell the task and handler which kind of load is running.
 */
package com.kk.dict.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.user.HttpClient;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.Ref;
import com.kk.dict.view.PullRefreshListViewNews;
import com.kk.dict.volley.VolleyImageManager;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PullRefreshListViewNews.OnRefreshListener {

	/**
	 * Values for the EXTRA_TYPE extra; the chosen one picks the title and is sent as the type
	 * query parameter.
	 */
	public static final int TYPE_SYSTEM = 1;
	
	public static final int TYPE_HANYU = 2;
	
	public static final int TYPE_SHICI = 3;
	
	/**
	 * 启动 TradeActivity 所需的 intent extra 参数
	 */
	public static final String EXTRA_TYPE = "type";

	private static final int MSG_ERROR = 0;
	private static final int MSG_SUCCESS = 1;
	private static final int MSG_NO_MORE = 3;
	/**
	 * Expected HTTP code, also compared against the status field inside the JSON body.
	 */
	private static final int HTTP_OK = 200;

	private static final String BASE_URL = "https://api.dictapp.example/appRecommend/list.do?";
	private static final String PARAM_START_INDEX = "startIndex";
	private static final String PARAM_LIMIT = "limit";
	private static final String PARAM_TYPE = "type";

	// JSON 应用列表解析keyword
	private static final String JSON_KEY_STATUS = "status";
	private static final String JSON_KEY_DATA = "data";
	private static final String JSON_KEY_APP_NAME = "appName";
	private static final String JSON_KEY_ICON_URL = "iconUrl";
	private static final String JSON_KEY_SLOGAN = "slogan";
	private static final String JSON_KEY_URL = "url";
	
	// 每页数据量
	private static final int PAGE_SIZE = 10;

	/**
	 * Start index of the requested page; reset to 0 on refresh or retry and advanced by PAGE_SIZE
	 * on load-more, so after two load-mores it is 20.
	 */
	private int offset;
	/**
	 * True while a pull-to-refresh load is in flight; the handler uses it to stop the header and
	 * show the success toast.
	 */
	private boolean refreshing;
	/**
	 * True while a load-more is in flight; it makes empty or failed responses report MSG_NO_MORE
	 * instead of MSG_ERROR, keeping existing rows visible.
	 */
	private boolean loadingMore;
	private AppListAdapter adapter;
	private LoadHandler handler;
	/**
	 * Set on the main thread when a load starts and cleared when its result has been handled.
	 */
	private volatile boolean loading;
	private Button titleButton;
	private LinearLayout contentContainer;
	private PullRefreshListViewNews listView;
	private LinearLayout waitingView;
	private LinearLayout errorView;
	private Button retryButton;

	private int requestType;

	private final String logTag = "kkdict_trade";
	/**
	 * Rows shown by the adapter; touched only on the main thread, cleared when a first page or
	 * refresh returns data and appended to on load-more.
	 */
	private List<AppItem> items = new LinkedList<AppItem>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade);
		
		// Falls back to TYPE_SYSTEM when the extra is missing.
		requestType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_SYSTEM);

		handler = new LoadHandler(this);
		titleButton = (Button) findViewById(R.id.button_title);
		contentContainer = (LinearLayout) findViewById(R.id.linear_container);
		listView = (PullRefreshListViewNews) findViewById(R.id.list_app);
		waitingView = (LinearLayout) findViewById(R.id.linear_waiting);
		errorView = (LinearLayout) findViewById(R.id.linear_error);
		retryButton = (Button) findViewById(R.id.button_retry);

		// 设置标题
		TextView titleTextView = (TextView) findViewById(R.id.trade_title_text);
		if (requestType == TYPE_SYSTEM) {
			titleTextView.setText(R.string.trade_system);
		} else if (requestType == TYPE_HANYU) {
			titleTextView.setText(R.string.hanyu_cishu);
		} else if (requestType == TYPE_SHICI) {
			titleTextView.setText(R.string.shici_guji);
		} else {
			DebugUtils.failWithMessage(" mRequestType is error");
		}

		titleButton.setOnClickListener(this);
		retryButton.setOnClickListener(this);

		adapter = new AppListAdapter(this);
		listView.setAdapter(adapter);
		listView.attachActivity(this);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		loadPage(offset);
	}

	@Override
	protected void onResume() {
		super.setStatusBarDark(false);
		super.onResume();
		EventLogger.logEvent(TradeActivity.this, "trade_page_resume");

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		listView.setAdapter(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		if (view.equals(titleButton)) {
			finish();
		} else if (view.equals(retryButton)) {
			// Retry shows the waiting view and reloads from offset 0, so a successful result
			// replaces items.
			waitingView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
			offset = 0;
			loadPage(offset);
		}
	}

	@Override
	public void onHeaderLoading(PullRefreshListViewNews view) {
		if (view.equals(listView)) {
			if (loading) {
				// 上一页还在加载：这次下拉不改任何状态
				listView.stopRefresh();
			} else if (NetworkUtils.isNetworkAvailable(this)) {
				// Load-more is re-enabled because an earlier short page may have turned it off.
				refreshing = true;
				listView.setLoadMoreEnabled(true);
				offset = 0;
				loadPage(offset);
			} else {
				Toast.makeText(this, R.string.network_disabled,
						Toast.LENGTH_SHORT).show();
				listView.stopRefresh();
			}
		}
	}

	@Override
	public void onFooterLoading(PullRefreshListViewNews view) {
		if (view.equals(listView)) {
			if (loading) {
				// 刷新还在加载：这次加载更多不改任何状态
				listView.stopLoadMore();
			} else if (NetworkUtils.isNetworkAvailable(this)) {
				loadingMore = true;
				// offset advances before the request; e.g. from 10 it becomes 20 and the URL asks
				// for startIndex=20.
				offset += PAGE_SIZE;
				loadPage(offset);
			} else {
				Toast.makeText(this, R.string.network_disabled,
						Toast.LENGTH_SHORT).show();
				listView.stopLoadMore();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position is shifted by one to match items: position 1 maps to index 0, and position 0 is
		// ignored.
		position = position - 1;
		if (position >= 0) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				AppHelper.openUrl(this, items.get(position).url);
			} else {
				Toast.makeText(this, R.string.trade_download_without_network,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * 加载应用列表数据
	 */
	@SuppressLint("NewApi")
	private void loadPage(int start) {
		// Calls made while loading is true are dropped, so at most one AppListLoadTask runs at a
		// time; the flag is cleared in onProgressUpdate after the result message is sent.
		if (!loading) {
			loading = true;
			// A random r parameter makes repeated requests for the same page use different URLs.
			Random rand = new Random(System.currentTimeMillis());
			String url = BASE_URL + PARAM_START_INDEX + "=" + start + "&"
					+ PARAM_LIMIT + "=" + PAGE_SIZE + "&" + PARAM_TYPE + "="
					+ requestType + "&r=" + rand.nextInt();
			AppListLoadTask task = new AppListLoadTask(this);
			// From API 11 on, executeOnExecutor runs the task on the thread pool; older devices
			// use execute.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
			} else {
				task.execute(url);
			}
		}
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Created in onCreate, so it runs on the main thread's looper and applies each result code to
	 * the views and the list's indicators.
	 */
	private class LoadHandler extends Handler {

		private Context context;

		LoadHandler(Context ctx) {
			context = ctx;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {

			case MSG_SUCCESS:
				contentContainer.setVisibility(View.VISIBLE);
				waitingView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				// E.g. offset 10 with PAGE_SIZE 10: fewer than 20 items means the last page was
				// short, so load-more is turned off; it is also turned off once 200 items are
				// held.
				int count = items.size();
				if (count < offset + PAGE_SIZE || count >= 200) { // 没有更多数据了
					listView.setLoadMoreEnabled(false);
				}
				adapter.notifyDataSetChanged();
				if (refreshing) {
					refreshing = false;
					listView.stopRefresh();
					Toast.makeText(context, R.string.refresh_succ, Toast.LENGTH_SHORT)
							.show();
				}
				if (loadingMore) {
					loadingMore = false;
					listView.stopLoadMore();
				}
				break;

			// Sent only during load-more; existing rows stay visible, and with offset already
			// advanced, e.g. to 20 while 20 items are held, 20 < 30 disables load-more.
			case MSG_NO_MORE:
				contentContainer.setVisibility(View.VISIBLE);
				waitingView.setVisibility(View.GONE);
				errorView.setVisibility(View.GONE);
				if (refreshing) {
					refreshing = false;
					listView.stopRefresh();
					Toast.makeText(context, R.string.refresh_succ, Toast.LENGTH_SHORT)
							.show();
				}
				if (loadingMore) {
					loadingMore = false;
					listView.stopLoadMore();
				}
				count = items.size();
				if (count < offset + PAGE_SIZE || count >= 200) { // 没有更多数据了
					listView.setLoadMoreEnabled(false);
				}
				break;

			case MSG_ERROR:
				// 如果是刷新的话，则隐藏刷新头部
				refreshing = false;
				loadingMore = false;
				// Hides the list entirely and shows the error view, whose retry button restarts
				// from offset 0.
				contentContainer.setVisibility(View.GONE);
				waitingView.setVisibility(View.GONE);
				errorView.setVisibility(View.VISIBLE);
				listView.stopRefresh();
				listView.stopLoadMore();
				break;

			default:
				DebugUtils.failUnreachable();
				break;
			}
		}
	}

	private class AppListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private Context context;

		public AppListAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			// A recycled row is reused only if its root has the row item id; otherwise a new row
			// is inflated.
			if (view == null || view.getId() != R.id.linear_row_item) {
				view = inflater.inflate(R.layout.row_listview_item, null);
			}

			TextView nameView = (TextView) view.findViewById(R.id.text_app_name);
			NetworkImageView iconView = (NetworkImageView) view
					.findViewById(R.id.image_app_icon);
			TextView explanationTextView = (TextView) view
					.findViewById(R.id.text_app_explanation);
			ImageView splitLine = (ImageView) view
					.findViewById(R.id.image_split_line);
			AppItem item = items.get(position);
			nameView.setText(item.appName);
			explanationTextView.setText(item.slogan);
			if (position == (items.size() - 1)) {
				splitLine.setVisibility(View.GONE);
			} else {
				splitLine.setVisibility(View.VISIBLE);
			}

			// 设置图标
			VolleyImageManager.getInstance(context).displayNetworkImage(
					item.iconUrl, iconView,
					R.drawable.app_default);
			return view;
		}

	}

	/**
	 * doInBackground performs only the HTTP GET; parsing and list changes happen in
	 * onProgressUpdate on the main thread, where the handler and adapter also read items and the
	 * flags.
	 */
	private class AppListLoadTask extends AsyncTask<Object, Object, Object> {

		private Context context;

		AppListLoadTask(Context ctx) {
			context = ctx;
		}

		@Override
		protected Object doInBackground(Object... params) {

			String url = (String) params[0];
			long tid = Thread.currentThread().getId();
			Log.i(logTag, "Thread: " + tid + "  GET Url: " + url);
			Ref<String> response = new Ref<String>(null);
			int retCode = HttpClient.get(url, response);
			Log.i(logTag, "Thread: " + tid + "  RetCode: " + retCode
					+ "  Response: " + response.value);

			// Hands the status code and body to onProgressUpdate; the task's own result is always
			// null.
			publishProgress(retCode, response.value);
			return null;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			int retCode = (Integer) values[0];
			String data = (String) values[1];

			// A non-200 code or an empty body counts as a failure: MSG_NO_MORE during load-more,
			// otherwise MSG_ERROR.
			if (retCode == HTTP_OK && !TextUtils.isEmpty(data)) {
				try {
					JSONObject obj = new JSONObject(data);
					int status = obj.getInt(JSON_KEY_STATUS);
					// 服务端返回失败状态
					if (status != HTTP_OK) {
						if (loadingMore) {
							handler.sendEmptyMessage(MSG_NO_MORE);
						} else {
							handler.sendEmptyMessage(MSG_ERROR);
						}
						loading = false;
						return;
					}
					// 分析数据
					JSONArray array = obj.getJSONArray(JSON_KEY_DATA);
					int len = array.length();
					// An empty data array ends load-more quietly, but on a first load or refresh
					// it shows the error view; only a non-empty first page clears the old items.
					if (loadingMore) {
						if (len == 0) {
							handler.sendEmptyMessage(MSG_NO_MORE);
							loading = false;
							return;
						}
					} else {
						if (len == 0) {
							handler.sendEmptyMessage(MSG_ERROR);
							loading = false;
							return;
						}
						items.clear();
					}

					// A missing key throws JSONException and lands in the catch block, with
					// earlier rows of this page already added.
					for (int i = 0; i < len; ++i) {
						AppItem item = new AppItem();
						JSONObject appObj = (JSONObject) array.get(i);
						item.appName = appObj.getString(JSON_KEY_APP_NAME);
						item.iconUrl = appObj.getString(JSON_KEY_ICON_URL);
						item.slogan = appObj.getString(JSON_KEY_SLOGAN);
						item.url = appObj.getString(JSON_KEY_URL);
						items.add(item);
					}
				} catch (Exception e) {
					// Items parsed before the failure stay in the list, so the adapter is told now.
					adapter.notifyDataSetChanged();
					StackTraceElement ste = new Throwable().getStackTrace()[0];
					EventLogger.logError(
							ste.getFileName() + ":"
									+ ste.getLineNumber(),
							e.toString());
					if (loadingMore) {
						handler.sendEmptyMessage(MSG_NO_MORE);
					} else {
						handler.sendEmptyMessage(MSG_ERROR);
					}
					loading = false;
					return;
				}
				// loading is cleared after the message is queued; the handler runs it later on
				// this same thread.
				handler.sendEmptyMessage(MSG_SUCCESS);
				loading = false;
			} else {
				if (loadingMore) {
					handler.sendEmptyMessage(MSG_NO_MORE);
				} else {
					handler.sendEmptyMessage(MSG_ERROR);
				}
				loading = false;
			}
		}

	}

	public static class AppItem {
		public String appName;
		public String iconUrl;
		public String slogan;
		public String url;
	}
}
