/*
 * Builds a home discovery screen inside a RelativeLayout. It inflates a fixed layout and wires its
 * tiles to activities, logging an analytics event for each tap. It also fills a banner pager and a
 * short news list with data loaded on two background threads. Each loader posts its result through
 * a weakly held Handler, so the views are only touched from the handler's looper thread. A
 * connectivity receiver, registered during setup, reloads both sections when the network comes
 * back while the news list is still hidden. The owner calls release to stop scrolling and drop
 * pending results, and calls unregisterNetworkReceiver to undo the registration.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.kk.dict.activity.CatalogActivity;
import com.kk.dict.activity.EventActivity;
import com.kk.dict.activity.ExamGradedActivity;
import com.kk.dict.activity.ExamGradedListActivity;
import com.kk.dict.activity.GameActivity;
import com.kk.dict.activity.GradeWordActivity;
import com.kk.dict.activity.InfoActivity;
import com.kk.dict.activity.NewsDetailActivity;
import com.kk.dict.activity.RecommendActivity;
import com.kk.dict.activity.SubjectActivity;
import com.kk.dict.activity.TradeActivity;
import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.manager.BaseWorker;
import com.kk.dict.manager.DataRequester;
import com.kk.dict.database.VocabularyQuery.VocabularyItem;
import com.kk.dict.user.content.AdList;
import com.kk.dict.user.content.AdListData;
import com.kk.dict.user.content.AdListData.AdItem;
import com.kk.dict.user.content.ContentRepository;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.volley.VolleyImageManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for four sources: taps on the tiles and the news header, taps on news
 * rows, results from DataRequester, and taps on banner pages.
 */
public class HomeFoundView extends RelativeLayout
        implements View.OnClickListener, AdapterView.OnItemClickListener, BaseWorker.ResultCallback, AutoScrollViewPager.OnPageClickListener {

    public static final int SOURCE_ID = 83;
    public static final int REQUEST_TYPE = 102;
    private LayoutInflater inflater;
    /**
     * Opened by the dekaron game tile and by the second built-in banner page when the server sends
     * no banners.
     */
    public static final String GAME_HOMOPHONY_URL =
            "http://szhuodong.duowan.com/s/canvas/Homophony/launcher/release.html?v=3&os=a&client=c";
    /**
     * Opened by the clear-away game tile, which pairs with the second variant.
     */
    private static final String GAME_HOMOPHONY2_URL =
            "http://szhuodong.duowan.com/s/canvas/Homophony2/launcher/release.html?v=3&os=a&client=c";
    private static final String GAME_MOZI18_URL = "http://szhuodong.duowan.com/s/canvas/Mozi18/release/index.html?v=3&os=a&client=c";
    private static final String GAME_HITMOLE_URL = "http://szhuodong.duowan.com/s/canvas/HitMole/index.html?v=3&os=a&client=c";

    /**
     * Five seconds (1000 * 5 ms) between automatic page turns, applied in showAds each time the
     * banners are rebuilt.
     */
    private static final int AUTO_SCROLL_INTERVAL = 1000 * 5;

    /**
     * Values for Message.what that the loader threads post and ViewHandler switches on.
     */
    private static final int MSG_AD_DATA = 1;
    private static final int MSG_NEWS_DATA = 2;

    /**
     * Passed to getAds as the item count for page 1, although NewsAdapter shows no more than two
     * of the returned items.
     */
    private static final int PAGE_SIZE = 10;

    private static final String KEY_PREFIX = "homefound_";

    private Context context;

    private AutoScrollViewPager adPager;

    private TextView studentNewWordText;

    private TextView gradeText;

    private TextView gameClearAwayText;

    private TextView gameClearAwayDekaronText;

    private TextView gameMagic18Text;

    private TextView gameHitMoleText;

    private RelativeLayout hanyuCishuLine;

    private RelativeLayout gushijiLine;

    private TextView compositionText;

    private TextView dictationText;

    private TextView generalText;

    private TextView chengyuBianxiText;

    private TextView classicalChineseText;

    /**
     * Registered in init and kept after unregisterNetworkReceiver, which unregisters it but does
     * not clear the field.
     */
    private NetworkReceiver networkReceiver;

    /**
     * Holds the filtered banner items in pager order, so onAdClick can index it by page position;
     * null means the three built-in pages are showing instead.
     */
    AdListData adData;

    /**
     * Created during construction with Handler's no-argument constructor, so it runs messages on
     * the looper of the thread that builds the view, normally the UI thread.
     */
    private final ViewHandler handler = new ViewHandler(this);

    PullRefreshListViewNews newsListView;

    private View newsHeadView;

    /**
     * Assigned only by showNewsList; onItemClick and NewsAdapter both read it, so it stays null
     * until a non-empty news result arrives.
     */
    private List<AdList.NewsItem> newsItems;

    /**
     * Runs setup only and starts no loads; the news and banner loads then begin only when
     * NetworkReceiver sees a connected network while the list is hidden.
     */
    public HomeFoundView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Used when inflated from XML: after setup it starts both background loads straight away.
     */
    public HomeFoundView(Context context, AttributeSet att) {
        super(context, att);
        init(context);

        loadNewsList();
        loadAds();
    }

    /**
     * Finds and sizes the child views, attaches this view as their listener, and registers the
     * connectivity receiver. The context must be an Activity because it is cast to one below.
     */
    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The layout is inflated straight into this view, while the inflater field kept above is
        // the one NewsAdapter uses for its rows.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.home_found, this);

        adPager = (AutoScrollViewPager) findViewById(R.id.pager_auto_scroll);
        newsListView = (PullRefreshListViewNews) findViewById(R.id.news_list);
        // The list and its header stay hidden until showNewsList gets items; NetworkReceiver
        // treats the hidden list as a sign that loading has not yet succeeded.
        newsListView.setVisibility(GONE);

        newsHeadView = findViewById(R.id.news_head);
        newsHeadView.setOnClickListener(this);
        newsHeadView.setVisibility(GONE);

        newsListView.setOnItemClickListener(this);

        studentNewWordText = (TextView) findViewById(R.id.home_found_student_new_word);
        gradeText = (TextView) findViewById(R.id.home_found_grade);
        classicalChineseText = (TextView) findViewById(R.id.home_found_classical_chinese);
        compositionText = (TextView) findViewById(R.id.home_found_composition_word);
        dictationText = (TextView) findViewById(R.id.home_found_dictation_word);
        generalText = (TextView) findViewById(R.id.home_found_general_word);
        chengyuBianxiText = (TextView) findViewById(R.id.home_found_chengyubianxi_word);

        gameClearAwayText = (TextView) findViewById(R.id.home_found_game_clear_away);
        gameClearAwayDekaronText = (TextView) findViewById(R.id.home_found_game_clear_away_dekaron);
        gameMagic18Text = (TextView) findViewById(R.id.home_found_game_magic18);
        gameHitMoleText = (TextView) findViewById(R.id.home_found_game_hitmole);

        hanyuCishuLine = (RelativeLayout) findViewById(R.id.home_found_hanyu_cishu_line_id);
        gushijiLine = (RelativeLayout) findViewById(R.id.home_found_gushiji_line_id);

        // A context that is not an Activity fails this cast with a ClassCastException.
        Activity activity = (Activity) context;
        int widthPixels = AppHelper.getScreenWidth(activity);
        float pixelsDensity = AppHelper.getScreenDensity(activity);
        // The banner fills the screen width at half that height; for example, 1080 px wide gives
        // 1080 / 2 = 540 px high.
        int ratio = 2;
        int newAdWidth = widthPixels;
        int newAdHeight = widthPixels / ratio;
        // The height is passed before the width here, matching the parameter order setAdSize is
        // called with.
        adPager.setAdSize(pixelsDensity, widthPixels, newAdHeight, newAdWidth);
        adPager.setOnPageClickListener(this);
        RelativeLayout.LayoutParams newAdParams =
                new RelativeLayout.LayoutParams(newAdWidth, newAdHeight);
        adPager.setLayoutParams(newAdParams);

        studentNewWordText.setOnClickListener(this);
        gradeText.setOnClickListener(this);
        classicalChineseText.setOnClickListener(this);
        compositionText.setOnClickListener(this);
        dictationText.setOnClickListener(this);
        generalText.setOnClickListener(this);
        chengyuBianxiText.setOnClickListener(this);
        gameClearAwayText.setOnClickListener(this);
        gameClearAwayDekaronText.setOnClickListener(this);
        gameMagic18Text.setOnClickListener(this);
        gameHitMoleText.setOnClickListener(this);
        hanyuCishuLine.setOnClickListener(this);
        gushijiLine.setOnClickListener(this);
        // Listens for connectivity changes for the life of the view; unregisterNetworkReceiver is
        // the matching call.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        context.registerReceiver(networkReceiver, filter);
    }

    /**
     * Finds the tapped view by comparing it with each stored field in turn and starts the matching
     * screen. The four game tiles check the network first and show a toast when offline, while the
     * other tiles open their screens without any check.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(studentNewWordText)) {

            // Each learning tile logs a shared event followed by one specific to that tile.
            Intent intent = new Intent(context, RecommendActivity.class);
            context.startActivity(intent);
            EventLogger.logEvent(context, "discover_learning_click");
            EventLogger.logEvent(context, "discover_learning_click_recommend");

        } else if (v.equals(gradeText)) {
            Intent intent = new Intent(context, ExamGradedActivity.class);
            context.startActivity(intent);
            EventLogger.logEvent(context, "discover_learning_click");
            EventLogger.logEvent(context, "discover_learning_click_exam");
        } else if (v.equals(classicalChineseText)) {
            // The five catalog tiles open the same activity, and the "table" extra picks which
            // catalog it shows.
            Intent intent = new Intent(context, CatalogActivity.class);
            intent.putExtra("table", "classical");
            context.startActivity(intent);
            EventLogger.logEvent(context, "discover_learning_click");
            EventLogger.logEvent(context, "discover_learning_click_classical");
        } else if (v.equals(compositionText)) {
            Intent intent = new Intent(context, CatalogActivity.class);
            intent.putExtra("table", "composition");
            context.startActivity(intent);
            EventLogger.logEvent(context, "discover_learning_click");
            EventLogger.logEvent(context, "discover_learning_click_composition");

        } else if (v.equals(dictationText)) {
            Intent intent = new Intent(context, CatalogActivity.class);
            intent.putExtra("table", "dictation");
            context.startActivity(intent);
            EventLogger.logEvent(context, "discover_learning_click");
            EventLogger.logEvent(context, "discover_learning_click_dictation");

        } else if (v.equals(generalText)) {
            Intent intent = new Intent(context, CatalogActivity.class);
            intent.putExtra("table", "general");
            context.startActivity(intent);
            EventLogger.logEvent(context, "discover_learning_click");
            EventLogger.logEvent(context, "discover_learning_click_general");

        } else if (v.equals(chengyuBianxiText)) {
            Intent intent = new Intent(context, CatalogActivity.class);
            intent.putExtra("table", "chengyu_bianxi");
            context.startActivity(intent);
            EventLogger.logEvent(context, "discover_learning_click");
            EventLogger.logEvent(context, "discover_learning_chengyu_bianxi");

        } else if (v.equals(gameClearAwayText)) {
            // The event is logged before the network check, so a tap is counted even when the game
            // cannot open.
            EventLogger.logEvent(context, "discover_linkingk_click");
            if (NetworkUtils.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, GameActivity.class);
                intent.putExtra("url", GAME_HOMOPHONY2_URL);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.without_network, Toast.LENGTH_SHORT).show();
            }
        } else if (v.equals(gameClearAwayDekaronText)) {
            EventLogger.logEvent(context, "discover_linkinga_click");
            if (NetworkUtils.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, GameActivity.class);
                intent.putExtra("url", GAME_HOMOPHONY_URL);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.without_network, Toast.LENGTH_SHORT).show();
            }
        } else if (v.equals(gameMagic18Text)) {
            EventLogger.logEvent(context, "discover_magic18_click");
            if (NetworkUtils.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, GameActivity.class);
                intent.putExtra("url", GAME_MOZI18_URL);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.without_network, Toast.LENGTH_SHORT).show();
            }
        } else if (v.equals(gameHitMoleText)) {
            EventLogger.logEvent(context, "discover_hitmole_click");
            if (NetworkUtils.isNetworkAvailable(context)) {
                Intent intent = new Intent(context, GameActivity.class);
                intent.putExtra("url", GAME_HITMOLE_URL);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.without_network, Toast.LENGTH_SHORT).show();
            }
        } else if (v.equals(hanyuCishuLine)) {
            EventLogger.logEvent(context, "discover_moredict_click");
            // Both lines open TradeActivity; the "type" extra, 2 here and 3 for the poem line,
            // chooses the content.
            Intent intent = new Intent(context, TradeActivity.class);
            intent.putExtra("type", 2);
            context.startActivity(intent);
        } else if (v.equals(gushijiLine)) {
            EventLogger.logEvent(context, "discover_poem_click");
            Intent intent = new Intent(context, TradeActivity.class);
            intent.putExtra("type", 3);
            context.startActivity(intent);
        } else if (v.equals(newsHeadView)) {
            EventLogger.logEvent(context, "discover_news_more");
            Intent intent = new Intent(context, InfoActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Asks DataRequester for vocabulary under request type 4006 with this view as callback, so the
     * answer comes back through onResult.
     */
    private void loadSubjects() {
        DataRequester.getInstance().requestVocabulary(4006, 79L, REQUEST_TYPE, this);
    }

    /**
     * Handles only request type 4006 and ignores all others. The result's type picks the screen: 1
     * opens GradeWordActivity with the id as "id", and 2 opens ExamGradedListActivity with the id
     * as "text_id". Any other type does nothing.
     */
    @Override
    public void onResult(int requestType, Object result) {
        switch (requestType) {
            case 4006: {
                VocabularyItem data = (VocabularyItem) result;
                if (data.type == 1) {
                    Intent intent = new Intent(context, GradeWordActivity.class);
                    intent.putExtra("id", data.id);
                    intent.putExtra("title", data.title);
                    intent.putExtra("name", data.name);
                    intent.putExtra("description", data.description);
                    intent.putExtra("type", 1);
                    context.startActivity(intent);
                } else if (data.type == 2) {
                    Intent intent = new Intent(context, ExamGradedListActivity.class);
                    intent.putExtra("text_id", data.id);
                    intent.putExtra("title", data.title);
                    intent.putExtra("name", data.name);
                    intent.putExtra("type", 1);
                    context.startActivity(intent);
                }
                break;
            }
            default: {
                break;
            }
        }

    }

    /**
     * Works in one of two modes set by showAds. When adData holds items, the position indexes that
     * list and the item type chooses the action. When it does not, the position picks one of the
     * three built-in pages.
     */
    @Override
    public void onAdClick(int position) {
        EventLogger.logEvent(context, "discover_ads_click");

        if (adData != null && adData.items != null && adData.items.size() > 0) {
            // Positions line up with adData.items because showAds builds the pager pages from this
            // same filtered list in the same order.
            AdItem item = adData.items.get(position);

            // showAds keeps only types 1 to 4, so every item reaching this switch matches one of
            // the cases.
            switch (item.type) {
                case 1:
                    // Both ids are needed to open the article, and the category id must be a
                    // number. Otherwise the click does nothing.
                    if (TextUtils.isEmpty(item.categoryId) || TextUtils.isEmpty(item.articleId)
                            || !TextUtils.isDigitsOnly(item.categoryId)) {
                        return;
                    }
                    if (checkNetwork()) {
                        // The article id goes in as a string and the category id as a parsed
                        // Integer; a category id of "12" is sent as 12. The digits-only check
                        // above lets the parse succeed.
                        context.startActivity(new Intent(context, NewsDetailActivity.class)
                                .putExtra("artic_id", String.valueOf(item.articleId)).putExtra("category_id", Integer.valueOf(item.categoryId))
                                .putExtra("thumb_url", item.imageUrl).putExtra("share_title", item.title).putExtra("category_name", item.categoryName));
                    }
                    break;
                case 2:
                    // A subject page needs both its id and its title, which becomes the screen's
                    // category name.
                    if (TextUtils.isEmpty(item.articleId) || TextUtils.isEmpty(item.title)) {
                        return;
                    }
                    if (checkNetwork()) {
                        context.startActivity(new Intent(context, SubjectActivity.class).putExtra("subject_id", item.articleId).putExtra("category_name", item.title));
                    }
                    break;
                case 3:
                    if (TextUtils.isEmpty(item.url)) {
                        return;
                    }
                    if (checkNetwork()) {
                        context.startActivity(new Intent(context, EventActivity.class).putExtra("url", item.url));
                    }
                    break;

                // A download link does not use checkNetwork; it sends a download broadcast with
                // the item's url and shows its own start or no-network toast.
                case 4:
                    if (NetworkUtils.isWifi(context) || NetworkUtils.isNetworkAvailable(context)) {
                        Intent downloadIntent = new Intent("com.kk.dict.cidian.action_broadcast_download_file");
                        downloadIntent.putExtra("param_download_url", item.url);
                        context.sendBroadcast(downloadIntent);
                        Toast.makeText(context, R.string.news_startdownload, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        } else {
            // These positions follow the built-in page order set in showAds: 0 opens
            // recommendations, 1 opens the game, and 2 opens the trade screen with type 3.
            if (position == 0) {
                Intent intent = new Intent(context, RecommendActivity.class);
                context.startActivity(intent);
            } else if (position == 1) {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    Intent intent = new Intent(context, GameActivity.class);
                    intent.putExtra("url", GAME_HOMOPHONY_URL);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, R.string.without_network, Toast.LENGTH_SHORT).show();
                }

            } else if (position == 2) {
                Intent intent = new Intent(context, TradeActivity.class);
                intent.putExtra("type", 3);
                context.startActivity(intent);
            }
        }

    }

    /**
     * Opens the tapped news row. Positions are shifted by one, so position 1 maps to newsItems[0].
     * Type 1 opens an article, type 2 opens a subject, and any other type starts a file download.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EventLogger.logEvent(context, "discover_news_details");

        // Drops positions past the end of the list; with two items, position 3 gives 3 - 1 = 2 > 1
        // and returns.
        if (position - 1 > newsItems.size() - 1) {
            return;
        }

        AdList.NewsItem item = newsItems.get(position - 1);
        if (item.type == 1) {
            // artic: the category id must be a number, otherwise the click does nothing
            if (TextUtils.isEmpty(item.categoryId) || !TextUtils.isDigitsOnly(item.categoryId)) {
                return;
            }
            if (checkNetwork()) {
                // The first image url becomes the thumbnail passed to the article screen.
                context.startActivity(new Intent(context, NewsDetailActivity.class).putExtra("artic_id", item.articleId)
                        .putExtra("category_id", Integer.valueOf(item.categoryId)).putExtra("thumb_url", item.imageUrls[0])
                        .putExtra("share_title", item.title).putExtra("category_name", item.categoryName));
            }
        } else if (item.type == 2) {
            if (checkNetwork()) {
                // subject
                context.startActivity(new Intent(context, SubjectActivity.class).putExtra("subject_id", item.articleId).putExtra("category_name", item.title));
            }

        } else {

            // A download needs a network but not checkNetwork's toast; it shows a
            // download-specific message instead.
            if (NetworkUtils.isWifi(context) || NetworkUtils.isNetworkAvailable(context)) {
                // download file
                Intent intent = new Intent("com.kk.dict.cidian.action_broadcast_download_file");
                intent.putExtra("param_download_url", item.downloadUrl);
                context.sendBroadcast(intent);
                Toast.makeText(context, R.string.news_startdownload, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Stops the banner's auto scroll and clears the handler, so a loader that finishes later does
     * not update this view. The null token removes every pending message and callback. The
     * connectivity receiver is left registered.
     */
    public void release() {

        adPager.stopAutoScroll();

        if (handler != null) {
            handler.removeMessages(MSG_NEWS_DATA);
            handler.removeMessages(MSG_AD_DATA);
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Starts a new loader thread on each call; the result arrives later as MSG_NEWS_DATA.
     */
    private void loadNewsList() {

        FoundListLoader loader = new FoundListLoader(this);
        loader.start();
    }

    /**
     * Starts a new banner loader thread on each call; the result arrives later as MSG_AD_DATA.
     */
    private void loadAds() {
        AdsLoader loader = new AdsLoader(this);
        loader.start();
    }

    /**
     * Ignores a null or empty result and leaves the list hidden, which lets NetworkReceiver try
     * again on the next connected broadcast.
     */
    private void showNewsList(AdList data) {
        if (data == null || data.items == null || data.items.size() == 0) {
            return;
        }
        newsListView.setVisibility(VISIBLE);
        // The list is stored before the adapter is set because NewsAdapter reads newsItems for its
        // count and rows.
        newsItems = data.items;
        newsListView.setAdapter(new NewsAdapter());

        newsHeadView.setVisibility(VISIBLE);
        requestLayout();
    }

    /**
     * Undoes the registration made in init; the owner calls it when the view is no longer in use.
     */
    public void unregisterNetworkReceiver() {
        if (networkReceiver != null) {
            context.unregisterReceiver(networkReceiver);
        }
    }

    private ViewHandler getUiHandler() {
        return handler;
    }

    /**
     * Static with a weak reference, so queued messages do not keep the view alive on their own. It
     * sends each result to showNewsList or showAds according to msg.what.
     */
    private static class ViewHandler extends Handler {
        WeakReference<HomeFoundView> viewRef;

        public ViewHandler(HomeFoundView view) {
            viewRef = new WeakReference<HomeFoundView>(view);
        }

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_NEWS_DATA:
                    viewRef.get().showNewsList((AdList) msg.obj);
                    break;
                case MSG_AD_DATA:
                    viewRef.get().showAds((AdListData) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Fetches page 1 of up to PAGE_SIZE news items on its own thread, then hands them to the
     * view's handler so the list is built on the handler's thread.
     */
    static class FoundListLoader extends Thread {
        WeakReference<HomeFoundView> viewRef;

        public FoundListLoader(HomeFoundView view) {
            viewRef = new WeakReference<HomeFoundView>(view);
        }

        @Override
        public void run() {
            // The repository call runs here, off the UI thread, and uses the view's context.
            AdList data = ContentRepository.getInstance().getAds(1, PAGE_SIZE, viewRef.get().context);
            Message msg = new Message();
            msg.what = MSG_NEWS_DATA;
            msg.obj = data;
            // Passing the result through sendMessage moves the view update onto the handler's
            // looper instead of this worker thread.
            viewRef.get().getUiHandler().sendMessage(msg);
        }
    }

    /**
     * Fetches the banner list on its own thread, with 2 as the repository argument, and posts it
     * as MSG_AD_DATA.
     */
    static class AdsLoader extends Thread {
        WeakReference<HomeFoundView> viewRef;

        public AdsLoader(HomeFoundView view) {
            viewRef = new WeakReference<HomeFoundView>(view);
        }

        @Override
        public void run() {
            AdListData data = ContentRepository.getInstance().getBanners(viewRef.get().context, 2);
            Message msg = new Message();
            msg.what = MSG_AD_DATA;
            msg.obj = data;
            viewRef.get().getUiHandler().sendMessage(msg);
        }
    }

    /**
     * An inner class so it can read newsListView and start the loaders of the view that registered
     * it.
     */
    private class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager =
                        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = getActiveNetworkInfo(connectivityManager);
                if (netInfo != null && NetworkInfo.State.CONNECTED == getNetworkState(netInfo)) {
                    // Reloads only while the list is still hidden, that is, before a non-empty
                    // news result has been shown; the banners are reloaded along with it.
                    if (newsListView.getVisibility() != VISIBLE) {
                        loadNewsList();
                        loadAds();
                    }
                }
            }
        }

        /**
         * Returns null if reading the active network throws SecurityException, after logging the
         * exception with a file and line taken from a fresh stack trace. onReceive treats null as
         * not connected.
         */
        private NetworkInfo getActiveNetworkInfo(ConnectivityManager connectivityManager) {
            try {
                return connectivityManager.getActiveNetworkInfo();
            } catch (SecurityException ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(), ex.toString());
            }
            return null;
        }

        /**
         * Falls back to UNKNOWN if reading the state throws SecurityException. UNKNOWN never
         * equals CONNECTED, so no reload follows.
         */
        private NetworkInfo.State getNetworkState(NetworkInfo networkInfo) {
            try {
                return networkInfo.getState();
            } catch (SecurityException ex) {
                StackTraceElement element = new Throwable().getStackTrace()[0];
                EventLogger.logError(element.getFileName() + ":" + element.getLineNumber(), ex.toString());
            }
            return NetworkInfo.State.UNKNOWN;
        }
    }

    /**
     * Rebuilds the banner pager from a banner result, or from three built-in pages when the result
     * is empty, then restarts auto scrolling. It also sets adData, which onAdClick relies on to
     * map page positions back to items.
     */
    private void showAds(AdListData data) {
        AutoScrollViewPager.PagerAdItem[] pagerAds;
        // With no server ads, three built-in pages are shown and adData is cleared, so
        // onAdClick maps their positions 0 to 2 by the order set below.
        if (data == null || data.items == null || data.items.size() <= 0) {
            adData = null;
            pagerAds = new AutoScrollViewPager.PagerAdItem[3];
            String title1 = getResources().getString(R.string.home_found_header_title1);
            String title2 = getResources().getString(R.string.home_found_header_title2);
            String title3 = getResources().getString(R.string.home_found_header_title3);
            pagerAds[0] = new AutoScrollViewPager.PagerAdItem("", R.drawable.home_found_header_image1, title1);
            pagerAds[1] = new AutoScrollViewPager.PagerAdItem("", R.drawable.home_found_header_image2, title2);
            pagerAds[2] = new AutoScrollViewPager.PagerAdItem("", R.drawable.home_found_header_image3, title3);
        } else {
            // A new object is built instead of keeping data, so that the items list holds only the
            // supported types in their original order.
            adData = new AdListData();
            adData.status = data.status;
            adData.message = data.message;
            adData.items = new ArrayList<AdItem>();
            // only ad types 1..4 are supported
            for (AdItem item : data.items) {
                // For server items of types 1, 5 and 3, adData keeps 1 and 3 and the pager gets
                // two pages.
                if (item.type >= 1 && item.type <= 4) {
                    adData.items.add(item);
                }
            }

            // There is one page per kept item, so if every item is filtered out the pager receives
            // an empty array.
            pagerAds = new AutoScrollViewPager.PagerAdItem[adData.items.size()];
            for (int i = 0; i < adData.items.size(); i++) {
                String imgUrl = adData.items.get(i).imageUrl;
                String title = adData.items.get(i).title;
                // Each server page carries its image url together with a bundled drawable and its
                // title.
                pagerAds[i] = new AutoScrollViewPager.PagerAdItem(imgUrl, R.drawable.gc_app_ads, title);
            }
        }
        // Scroll settings are applied and the pager is reset before new items are set; auto scroll
        // starts only after the items, refresh and click listener are in place.
        adPager.setScrollFactor(10);
        adPager.setInterval(AUTO_SCROLL_INTERVAL);
        adPager.reset();
        adPager.setItems(pagerAds, R.drawable.gc_indicator, R.drawable.gc_indicator_select);
        adPager.refresh();
        adPager.setOnPageClickListener(this);
        adPager.startAutoScroll();
    }

    /**
     * Returns false and shows a toast when NetworkUtils reports no network; otherwise returns true
     * with no toast.
     */
    private boolean checkNetwork() {
        boolean available = true;
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.without_network_toast_text, Toast.LENGTH_SHORT).show();
            available = false;
        }
        return available;

    }

    /**
     * Shows at most two rows from newsItems in one of three layouts: an article, a subject with up
     * to three covers, or an ad-style row for any other type.
     */
    class NewsAdapter extends BaseAdapter {

        @Override
        public int getViewTypeCount() {
            return 3; // 普通类型, subject 类型, 广告类型
        }

        @Override
        public int getItemViewType(int position) {
            // Maps type 1 to 0 and type 2 to 1, so the list only recycles a row into one of the
            // same type. This assumes types fall between 1 and 3 to stay within getViewTypeCount.
            return newsItems.get(position).type - 1;
        }

        /**
         * Caps the list at two rows; ten loaded items still show as two rows.
         */
        @Override
        public int getCount() {
            // at most two news items are shown here
            return Math.min(2, newsItems.size());
        }

        @Override
        public Object getItem(int position) {
            return newsItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a layout for the row's type and stores a holder in the view's tag. For a
         * recycled view it reads that tag back with the cast for the same type. The matching
         * getItemViewType values ensure the tag has the expected class.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View itemView = convertView;
            NormalViewHolder normalHolder = null;
            SubjectViewHolder subjectHolder = null;
            AdViewHolder adHolder = null;
            AdList.NewsItem item = newsItems.get(position);
            if (itemView == null) {
                if (item.type == 1) {
                    // Inflated with no parent, so the list sets the row's layout parameters when
                    // it attaches the row.
                    itemView = inflater.inflate(R.layout.news_info_item_type_normal, null);
                    normalHolder = new NormalViewHolder();
                    normalHolder.image = (NetworkImageView) itemView.findViewById(R.id.img_vover);
                    normalHolder.title = (TextView) itemView.findViewById(R.id.title);
                    normalHolder.typeName = (TextView) itemView.findViewById(R.id.type_name);
                    itemView.setTag(normalHolder);
                } else if (item.type == 2) {
                    itemView = inflater.inflate(R.layout.new_info_item_type_subject, null);
                    subjectHolder = new SubjectViewHolder();
                    subjectHolder.cover1 = (NetworkImageView) itemView.findViewById(R.id.suject_cover1);
                    subjectHolder.cover2 = (NetworkImageView) itemView.findViewById(R.id.suject_cover2);
                    subjectHolder.cover3 = (NetworkImageView) itemView.findViewById(R.id.suject_cover3);
                    subjectHolder.title = (TextView) itemView.findViewById(R.id.suject_title);
                    itemView.setTag(subjectHolder);
                } else {
                    itemView = inflater.inflate(R.layout.news_info_item_type_ad, null);
                    adHolder = new AdViewHolder();
                    adHolder.image = (NetworkImageView) itemView.findViewById(R.id.img_vover);
                    adHolder.title = (TextView) itemView.findViewById(R.id.title);
                    adHolder.typeName = (TextView) itemView.findViewById(R.id.type_name);
                    itemView.setTag(adHolder);
                }
            } else {
                if (item.type == 1) {
                    normalHolder = (NormalViewHolder) itemView.getTag();
                } else if (item.type == 2) {
                    subjectHolder = (SubjectViewHolder) itemView.getTag();
                } else {
                    adHolder = (AdViewHolder) itemView.getTag();
                }
            }

            // Only the holder for this row's type is non-null, so exactly one branch fills in
            // views.
            if (item.type == 1) {
                if (normalHolder != null) {
                    normalHolder.typeName.setText(item.categoryName);
                    normalHolder.title.setText(item.title);
                    VolleyImageManager.getInstance(context).displayNetworkImage(item.imageUrls[0], normalHolder.image, R.drawable.news_icon_default);
                }
            } else if (item.type == 2) {
                if (subjectHolder != null) {

                    subjectHolder.title.setText(item.title);
                    VolleyImageManager.getInstance(context).displayNetworkImage(item.imageUrls[0], subjectHolder.cover1, R.drawable.news_icon_default);
                    // The second and third covers are loaded only when the array has those entries
                    // and they are non-empty strings.
                    if (item.imageUrls.length >= 2 && item.imageUrls[1] != null && !TextUtils.isEmpty(item.imageUrls[1])) {
                        VolleyImageManager.getInstance(context).displayNetworkImage(item.imageUrls[1], subjectHolder.cover2, R.drawable.news_icon_default);
                    }
                    if (item.imageUrls.length >= 3 && item.imageUrls[2] != null && !TextUtils.isEmpty(item.imageUrls[2])) {
                        VolleyImageManager.getInstance(context).displayNetworkImage(item.imageUrls[2], subjectHolder.cover3, R.drawable.news_icon_default);
                    }

                }
            } else {
                if (adHolder != null) {
                    // Ad rows show the item's label where article rows show its category name.
                    adHolder.typeName.setText(item.label);
                    adHolder.title.setText(item.title);
                    VolleyImageManager.getInstance(context).displayNetworkImage(item.imageUrls[0], adHolder.image, R.drawable.news_icon_default);
                }
            }

            return itemView;
        }

    }

    /**
     * Caches the views of an ad-style row in its tag so a recycled row skips findViewById.
     */
    private static class AdViewHolder {
        NetworkImageView image;

        TextView title;

        TextView typeName;
    }

    /**
     * Caches the title and three cover images of a subject row.
     */
    private static class SubjectViewHolder {
        NetworkImageView cover1;
        NetworkImageView cover2;
        NetworkImageView cover3;

        TextView title;
    }

    /**
     * Caches the image, title and category label of an article row.
     */
    private static class NormalViewHolder {

        NetworkImageView image;

        TextView title;

        TextView typeName;
    }
}
