/*
 * Shows one news article in a `WebView`. `onCreate` reads the article id, category name and id,
 * share title and thumbnail URL from the intent, builds the header and popup menu, and loads the
 * article's detail URL from `ContentRepository`. The `WebViewClient` shows the loading view while
 * a page loads and reveals the more and share buttons once it finishes. Header taps go back, open
 * the category list with the same category extras, or open a share dialog. `initViews` must run
 * before `loadArticle`, because the client callbacks use `loadingView`, `moreButton` and
 * `shareButton`.
 */
package com.kk.dict.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.user.content.ContentRepository;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.view.ShareDialog;

public class NewsDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The category name and id keys are also used for the extras sent to `CategoryActivity`.
     */
    public static final String EXTRA_ARTICLE_ID = "artic_id";
    public static final String EXTRA_CATEGORY_NAME = "category_name";
    public static final String EXTRA_SHARE_TITLE = "share_title";
    public static final String EXTRA_THUMB_URL = "thumb_url";
    public static final String EXTRA_CATEGORY_ID = "category_id";

    /**
     * Message codes that `LoadArticleTask` posts to `handler`, carrying the detail URL on success.
     */
    private static final int MSG_FAILED = 2;
    private static final int MSG_SUCCESS = 1;
    WebView webView;
    Handler handler;
    Context context;
    private View backButton;
    private String articleId;
    private TextView titleView;
    private String categoryName;
    private int categoryId;
    ShareHelper shareHelper;
    String shareTitle;
    String thumbUrl;
    private PopupWindow morePopup;
    private View moreButton;
    private View moreInfo;
    View loadingView;
    View failedView;
    private View shareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        articleId = getIntent().getStringExtra(EXTRA_ARTICLE_ID);
        categoryName = getIntent().getStringExtra(EXTRA_CATEGORY_NAME);
        shareTitle = getIntent().getStringExtra(EXTRA_SHARE_TITLE);
        thumbUrl = getIntent().getStringExtra(EXTRA_THUMB_URL);
        // A value of 0 is treated as "not passed as an int".
        categoryId = getIntent().getIntExtra(EXTRA_CATEGORY_ID, 0);
        if (categoryId == 0) {
        	// The category id may have been passed as a string extra
        	categoryId = Integer.valueOf(getIntent().getStringExtra(EXTRA_CATEGORY_ID));
		}
        setContentView(R.layout.news_detail);
        // Must follow the extras reads above, because the header title is set from `categoryName`.
        initViews();
        shareHelper = new ShareHelper(this);
        loadArticle(String.valueOf(articleId));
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

    private void loadArticle(String articleId) {
        webView.loadUrl(ContentRepository.getInstance().getDetailUrl(articleId, NewsDetailActivity.this));
        // Each call installs a fresh client that replaces the previous one, so retries through
        // `onFaildClick` do not stack callbacks.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingView.setVisibility(View.GONE);
                // The more and share buttons stay hidden until a page has finished loading;
                // `onFaildClick` hides them again before reloading.
                moreButton.setVisibility(View.VISIBLE);
                shareButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void initViews() {
        webView = (WebView) findViewById(R.id.webView);
        backButton = findViewById(R.id.header_back_button_id);
        moreButton = findViewById(R.id.header_more_button_id);
        failedView = findViewById(R.id.result_faild);
        failedView.setVisibility(View.GONE);
        shareButton = findViewById(R.id.header_share_button_id);
        shareButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.header_title_textview_id);
        if (!TextUtils.isEmpty(categoryName)) {
            titleView.setText(categoryName);
        }
        loadingView = findViewById(R.id.webview_loading);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated without a parent because the `PopupWindow` hosts it.
        View menuView = layoutInflater.inflate(R.layout.new_detail_pop, null);
        moreInfo = menuView.findViewById(R.id.more_info);
        moreInfo.setOnClickListener(this);

        morePopup = new PopupWindow(menuView, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, false);
        // A background drawable plus focus lets the popup close on an outside touch or the back
        // key.
        morePopup.setBackgroundDrawable(new BitmapDrawable());
        morePopup.setFocusable(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_back_button_id:
                onBackPressed();
                break;
            case R.id.header_more_button_id:
                morePopup.showAsDropDown(moreButton);
                break;
            case R.id.more_info:
                morePopup.dismiss();
                startActivity(new Intent(this, CategoryActivity.class).putExtra(EXTRA_CATEGORY_NAME, categoryName).putExtra(EXTRA_CATEGORY_ID, categoryId));
                // Finishing here removes the article from the back stack, so back from the
                // category list does not return to it.
                finish();
                break;
            case R.id.header_share_button_id:
            	EventLogger.logEvent(context, "discover_news_share");
            	share();
            	break;
            default:
                break;
        }
    }

    private void share() {
        // Without a network, only a toast is shown and no share dialog opens.
        if(!NetworkUtils.isNetworkAvailable(context)){
            Toast.makeText(context, R.string.network_disabled, Toast.LENGTH_SHORT).show();
        }else {
            String shareUrl =ContentRepository.getShareUrl(articleId);
            String internalName = context.getString(R.string.app_internal_name);
            ShareDialog dialog = new ShareDialog(context);
            dialog.setShareListener(new NewsDetailShareListener(this, internalName, shareUrl));
            dialog.show();

        }
    }

    /**
     * Puts the screen back into its loading state, with the failure view and header actions
     * hidden, then reloads the same article.
     */
    public void onFaildClick(View view) {
        webView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        moreButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        loadArticle(articleId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is also passed to `shareHelper`.
        shareHelper.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Resolves the detail URL on a background thread and posts `MSG_SUCCESS` with it, or
     * `MSG_FAILED` when it is null.
     */
    class LoadArticleTask extends AsyncTask {
        String articleId;

        public LoadArticleTask(String articleId) {
            this.articleId = articleId;
        }

        @Override
        protected Object doInBackground(Object... params) {
            return ContentRepository.getInstance().getDetailUrl(articleId,NewsDetailActivity.this);
        }

        @Override
        protected void onPostExecute(Object result) {
            Message msg = new Message();
            if (result != null) {
                msg.what = MSG_SUCCESS;
                msg.obj = result;
            } else {
                msg.what = MSG_FAILED;
            }
            handler.sendMessage(msg);

        }
    }
}
