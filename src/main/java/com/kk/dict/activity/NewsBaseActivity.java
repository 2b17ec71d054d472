/*
 * An abstract paged news list. Subclasses supply the fetch, parse, item list, adapter and page
 * size, and this class drives pull-to-refresh and load-more through the shared `page` counter.
 * `loadData` starts a `LoadPageTask` in the background. Its `onPostExecute` updates the items and
 * posts a message to `MessageHandler`, which sets the footer, shows toasts and then ends every
 * refresh and loading state. `init` must run after the subclass has assigned `listView`,
 * `footerView` and `loadingView`, because it uses them and starts the first load.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.kk.dict.cidian.R;
import com.kk.dict.user.content.BaseResponse;
import com.kk.dict.view.PullRefreshListViewNews;

import java.util.List;

public abstract class NewsBaseActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, PullRefreshListViewNews.OnRefreshListener {

    public static final String TAG = "NewsBaseActivity_";
    PullRefreshListViewNews listView;
    protected MessageHandler handler;
    protected Context context;
    protected View loadingView;
    protected View bottomLoadingView;
    protected View footerView;
    protected int page;
    private boolean refreshing;
    private boolean loadingMore;
    protected final static int MSG_HIDE_FOOTER = 1;
    protected final static int MSG_NO_MORE = 2;
    protected final static int MSG_LOAD_FAILED = 3;
    protected final static int MSG_SHOW_FOOTER = 4;


    /**
     * Runs on a background thread from `LoadPageTask.doInBackground`; the result must be a
     * `BaseResponse` or null, since `onPostExecute` casts it.
     */
    abstract  Object fetchPage(int page);
    
    /**
     * May be called up to three times for one response; a null result means no items, which shows
     * the footer on page 1 and the "no more" toast on later pages.
     */
    abstract List<Object> parseList(Object response);
    
    abstract  void openItem(int position);
    
    /**
     * The list the adapter shows: it is cleared when page 1 arrives and appended to for later
     * pages, so it must be non-null once a response succeeds.
     */
    abstract  List<Object>getItems();
    
    abstract  BaseAdapter getAdapter();
    
    /**
     * A later page that returns fewer items than this is taken as the end of the list.
     */
    abstract  int getPageSize();

    /**
     * Resets `page` to 1 and starts the first load.
     */
    protected void init(Activity activity){
        handler = new MessageHandler(activity);
        this.context = activity;
        listView.setOnRefreshListener(this);
        listView.attachActivity(activity);
        listView.setOnItemClickListener(this);
        listView.setLoadMoreEnabled(true);
        listView.setOnItemClickListener(this);
        this.page = 1;
        footerView.setOnClickListener(this);
        loadData();
    }
    @Override
    public void onHeaderLoading(PullRefreshListViewNews refreshView) {
        if (refreshView.equals(listView)) {
            Log.d(TAG, "onHeaderLoading");
            refreshing = true;
            // Load-more stays off while the header refresh runs; `MessageHandler` turns it back on
            // when any result arrives.
            listView.setLoadMoreEnabled(false);
            page=1;
            loadData();
        }
    }

    public void onToTopClick(View v) {
        listView.setSelection(0);
        listView.setSelected(true);
    }

    @Override
    public void onBottomLoadingVisibilityChanged(boolean visible) {
        if (visible) {
            bottomLoadingView.setVisibility(View.VISIBLE);
        } else {
            if (bottomLoadingView != null) {
                bottomLoadingView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
         // The footer is only made visible when page 1 came back empty or failed, so tapping it
         // retries from page 1.
         if (view.equals(footerView)) {
             page=1;
             loadData();
        }
    }

    @Override
    public void onFooterLoading(PullRefreshListViewNews refreshView) {
        if (refreshView.equals(listView)) {
            loadingMore=true;
            // The counter advances before the request; a failed later page decrements it again in
            // `onPostExecute`.
            page++;
            loadData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void loadData() {
        // The full-screen loading view is shown only for a first page with nothing on screen; a
        // refresh over existing items relies on the list's own header indicator.
        if (page == 1 &&(getItems() == null || getItems().size() == 0)) {
            loadingView.setVisibility(View.VISIBLE);
        }
        footerView.setVisibility(View.GONE);
        LoadPageTask task = new LoadPageTask(page);
        // From API 11 on, `execute()` runs tasks one at a time, so the thread pool lets a refresh
        // and a load-more overlap; that overlap is why `onPostExecute` discards stale pages.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }else {
            task.execute();
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
        openItem(position);
    }

    private class MessageHandler extends Handler {

        private Context context;

        MessageHandler(Context context) {
            this.context = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_HIDE_FOOTER:
                    footerView.setVisibility(View.GONE);
                    break;
                case MSG_NO_MORE:
                    Toast.makeText(context, R.string.news_no_more, Toast.LENGTH_SHORT).show();
                    footerView.setVisibility(View.GONE);
                    break;
                case MSG_LOAD_FAILED:
                	Toast.makeText(context, R.string.news_load_faild, Toast.LENGTH_SHORT).show();
                	break;
                case MSG_SHOW_FOOTER:
                	footerView.setVisibility(View.VISIBLE);
                	break;
                default:
                	break;
            }

            // Runs after every message, so any outcome clears the refresh and load-more indicators
            // and the loading view.
            listView.stopRefresh();
            listView.stopLoadMore();
            loadingView.setVisibility(View.GONE);
            listView.setLoadMoreEnabled(true);
            listView.setLoadMoreEnabled(true);
        }
    }

    /**
     * Captures the page number at creation so its result can be checked against the activity's
     * current page when it returns.
     */
    class LoadPageTask extends AsyncTask {
        int page;

        public LoadPageTask(int page) {
            this.page = page;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return fetchPage(page);
        }

        @Override
        protected void onPostExecute(Object result) {
            // A later page that a refresh has since restarted from page 1 is dropped, whether it
            // failed or not.
            if (page != 1 && page != NewsBaseActivity.this.page) {
                return;
            }
            BaseResponse response = (BaseResponse) result;
            if (result != null && response.status == 200) {
            	if (parseList(result) == null) {
            		if (page == 1) {
            			Message message = new Message();
            			message.what = MSG_SHOW_FOOTER;
            			handler.sendMessage(message);
                    } else {
                        Message message = new Message();
                        message.what = MSG_NO_MORE;
                        handler.sendMessage(message);
                    }
            	} else {
                    if (page == 1) {
                        getItems().clear();
                    }
                    getItems().addAll(parseList(result));
                    // If page 1 returns an empty list, the item list is empty and the footer is
                    // shown so the user can tap to retry.
                    if (getItems().size() == 0) {
                        Message message = new Message();
                        message.what = MSG_SHOW_FOOTER;
                        handler.sendMessage(message);
                    }else {
                    	// With a page size of 20, page 3 returning 7 items gives the "no more"
                    	// toast; page 1 returning 7 only hides the footer, because page 1 never
                    	// shows that toast.
                    	if (parseList(result).size() < getPageSize() && page != 1) {
                        Message message = new Message();
                        message.what = MSG_NO_MORE;
                        handler.sendMessage(message);
	                    } else {
	                        Message message = new Message();
	                        message.what = MSG_HIDE_FOOTER;
	                        handler.sendMessage(message);	
	                    }            
					}
                   
                    // Page 1 rebinds the adapter, since the list was just cleared; later pages
                    // only notify it of appended rows.
                    if (page == 1) {
                    	listView.setAdapter(getAdapter());
                    } else {
                        getAdapter().notifyDataSetChanged();
                    }
                }
            } else {
                // A failed first page shows the tappable footer instead of a toast.
                if (page == 1) {
                	Message message = new Message();
                    message.what = MSG_SHOW_FOOTER;
                    handler.sendMessage(message);
                    } else {
	                    // Roll back the activity's page counter so the failed page is requested again
	                    NewsBaseActivity.this.page--;
	                    Message message = new Message();
	                    message.what = MSG_LOAD_FAILED;
	                    handler.sendMessage(message);
                    }
            }
        }
    }

}
