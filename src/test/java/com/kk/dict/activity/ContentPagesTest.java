/*
 * Exercises the article list screens and the article page against a ReplacementServer that serves
 * target/server through the http proxy properties, with wifi reported connected. Loading is
 * asynchronous, so each check waits with waitFor and counts rows through TradeActivityTest.items.
 * Tapping a row starts a NewsDetailActivity intent, which is then opened directly to check its
 * title, the url it loaded and its sharing.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.setNetwork;
import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static com.kk.dict.activity.TradeActivityTest.items;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.user.HttpClient;
import com.kk.dict.utils.Ref;
import com.kk.dict.wxapi.WBEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ContentPagesTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server on a free port; tearDown stops it even when the test
		// fails.
		server = ReplacementServer.start(0, new File("target/server"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private <T extends Activity> T open(Class<T> type, Intent intent) {
		// setClass sets the component, so callers can pass bare Intents that carry only extras.
		return Robolectric.buildActivity(type, intent.setClass(app, type)).setup().get();
	}

	private static String title(Activity activity) {
		return ((TextView) activity.findViewById(R.id.header_title_textview_id)).getText().toString();
	}

	/**
	 * Both event times are "now" and x stays at 100; a DOWN at y 10 followed by an UP at y 300
	 * makes the 290-pixel pull that starts a refresh.
	 */
	private static void touch(ListView list, int action, float y) {
		list.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 100, y, 0));
	}

	/** 资讯 14 条：先 10 条；下拉刷新；滑到底再来 4 条，并提示没有更多 */
	@Test
	public void newsListLoadsRefreshesAndLoadsMore() {
		InfoActivity activity = open(InfoActivity.class, new Intent());
		ListView list = (ListView) activity.findViewById(R.id.news_list);
		waitFor(() -> items(list) == 10);
		assertEquals("怎样用部首查字", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.title)).getText().toString());

		// Adapter position 0 is the pull-to-refresh header, so the articles start at 1: getView(1)
		// is the first article and getView(14) the fourteenth.
		TextView header = (TextView) list.getAdapter().getView(0, null, list);
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_UP, 300);
		// The header switches to its refreshing text as soon as the finger lifts, and goes back to
		// the idle text only when the reload ends.
		assertEquals("正在刷新…", header.getText().toString());
		waitFor(() -> header.getText().toString().equals("下拉刷新"));
		assertEquals(10, items(list));

		// Selecting the row two from the end triggers loading more: 10 + 4 = 14 rows, with a toast
		// saying there is no more.
		list.setSelection(list.getCount() - 2);
		waitFor(() -> items(list) == 14);
		assertEquals("“森”与“林”", ((TextView) list.getAdapter().getView(14, null, list).findViewById(R.id.title)).getText().toString());
		assertEquals("没有更多了", ShadowToast.getTextOfLatestToast());
	}

	/** 刷新之后，先前加载更多的第 2 页才失败：页数不受它影响，再滑到底仍取第 2 页 */
	@Test
	public void aLateFailedPageAfterARefreshIsIgnored() {
		InfoActivity activity = open(InfoActivity.class, new Intent());
		ListView list = (ListView) activity.findViewById(R.id.news_list);
		waitFor(() -> items(list) == 10);
		TextView header = (TextView) list.getAdapter().getView(0, null, list);
		touch(list, MotionEvent.ACTION_DOWN, 10);
		touch(list, MotionEvent.ACTION_UP, 300);
		waitFor(() -> header.getText().toString().equals("下拉刷新"));
		// Calling a page-2 task's completion directly with null acts as an older load-more failing
		// after the refresh. The next scroll must still fetch page 2 and reach 14 rows.
		activity.new LoadPageTask(2).onPostExecute(null);
		list.setSelection(list.getCount() - 2);
		waitFor(() -> items(list) > 10);
		assertEquals(14, items(list));
	}

	/** 点分类列表的一条，打开这篇文章，服务器答得出这个地址 */
	@Test
	public void categoryListOpensArticle() {
		CategoryActivity activity = open(CategoryActivity.class, new Intent().putExtra("category_name", "汉字趣谈").putExtra("category_id", 2));
		ListView list = (ListView) activity.findViewById(R.id.news_list);
		waitFor(() -> items(list) == 4);
		// Position 1 is the first article after the header, whose id 201 must come through as the
		// artic_id extra.
		list.performItemClick(null, 1, 1);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals("201", detail.getStringExtra("artic_id"));
		NewsDetailActivity article = open(NewsDetailActivity.class, detail);
		assertEquals("汉字趣谈", title(article));
		String url = shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://content.example/detail/viewDetail.do?aid=201&token="));
		Ref<String> page = new Ref<String>(null);
		// The loaded address is fetched again through HttpClient and the same proxy, so the server
		// must answer 200 with the article's text.
		assertEquals(200, HttpClient.get(url, page));
		assertTrue(page.value, page.value.contains("“日”字的来历"));
	}

	/** 专题列表的文章可以属于不同分类，打开的文章页以文章的分类为标题 */
	@Test
	public void subjectListOpensArticle() {
		// The page title comes from the category_name extra, while the list itself is requested by
		// subject_id.
		SubjectActivity activity = open(SubjectActivity.class, new Intent().putExtra("subject_id", "s1").putExtra("category_name", "开学季：汉字学习专题"));
		assertEquals("开学季：汉字学习专题", title(activity));
		ListView list = (ListView) activity.findViewById(R.id.news_list);
		waitFor(() -> items(list) == 3);
		list.performItemClick(null, 1, 1);
		NewsDetailActivity article = open(NewsDetailActivity.class, shadowOf(activity).getNextStartedActivity());
		// The article page's title is the article's own category, not the subject's name.
		assertEquals("学习方法", title(article));
		assertTrue(shadowOf((WebView) article.findViewById(R.id.webView)).getLastLoadedUrl().contains("aid=101&"));
	}

	/** 文章载完后分享到微博：文字是分享语加文章的分享地址 */
	@Test
	public void articleShares() {
		NewsDetailActivity article = open(NewsDetailActivity.class, new Intent().putExtra("artic_id", "201").putExtra("category_id", 2)
				.putExtra("share_title", "“日”字的来历").putExtra("thumb_url", "http://content.example/image/201.png").putExtra("category_name", "汉字趣谈"));
		WebView webView = (WebView) article.findViewById(R.id.webView);
		// Robolectric's WebView loads nothing, so the finished callback is called by hand with the
		// last loaded url to put the page into its loaded state before sharing.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
		article.findViewById(R.id.header_share_button_id).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_sina).performClick();
		Intent weibo = shadowOf(article).getNextStartedActivity();
		assertEquals(WBEntryActivity.class.getName(), weibo.getComponent().getClassName());
		String text = weibo.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("我在汉语字典里读到一篇好文章：http://content.example/detail/viewDetail.do?aid=201&token="));
		// The shared text is the share sentence, then the article's address with its token, ending
		// in the share=1 parameter.
		assertTrue(text, text.endsWith("&share=1"));
	}

	/** 没有网络时点文章只有提示，不打开文章页 */
	@Test
	public void offlineTapShowsPrompt() {
		CategoryActivity activity = open(CategoryActivity.class, new Intent().putExtra("category_name", "成语故事").putExtra("category_id", 3));
		ListView list = (ListView) activity.findViewById(R.id.news_list);
		waitFor(() -> items(list) == 3);
		// -1 is neither wifi nor mobile, so setNetwork marks both disconnected and leaves no
		// active network.
		setNetwork(-1);
		list.performItemClick(null, 1, 1);
		assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
		// Null here means the tap started no activity at all.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
