/*
 * Checks the in-app web pages. Each activity must load the expected address into its WebView,
 * answer page scripts through dialogs and filter requests by host. setUp starts a local
 * ReplacementServer over target/server and sets the HTTP proxy properties to its port, so
 * HttpClient fetches in assertOpened reach that server; tearDown stops it. open() builds any
 * activity around a given intent. assertOpened checks the WebView's last loaded URL and fetches
 * the page, returning its body for further checks.
 */
package com.kk.dict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kk.dict.cidian.R;
import com.kk.dict.user.HttpClient;
import com.kk.dict.utils.Ref;
import com.kk.dict.view.HomeFoundView;
import com.kk.dict.wxapi.WBEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import backend.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	/**
	 * Address given to GameActivity as its "url" extra; its host is one the blocking test expects
	 * the page to let through.
	 */
	private static final String GAME_URL = "http://szhuodong.duowan.com/s/canvas/HitMole/index.html?v=3&os=a&client=c";
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the server take any free port, read back with getPort() for the proxy
		// setting.
		server = ReplacementServer.start(0, new File("target/server"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setClass fills in the component, so callers pass an intent that only carries extras.
		return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
	}

	private static WebView webView(Activity activity) {
		return (WebView) activity.findViewById(R.id.web_content);
	}

	/** 页面在替换服务器上有，WebView 载入的正是它 */
	private static String assertOpened(Activity activity, String url) {
		assertEquals(url, shadowOf(webView(activity)).getLastLoadedUrl());
		Ref<String> page = new Ref<String>(null);
		// Status 200 means the server holds the page; its body comes back through the Ref.
		assertEquals(200, HttpClient.get(url, page));
		return page.value;
	}

	/** 乐园的游戏页（服务器上的 stand-in）调 kkdict：showDialog 的回答回到页面，share 经分享面板发出，close 关闭页面 */
	@Test
	public void gamePageTalksToItsScript() throws Exception {
		LeyuanActivity activity = open(LeyuanActivity.class, new Intent());
		WebView webView = webView(activity);
		assertTrue(assertOpened(activity, HomeFoundView.GAME_HOMOPHONY_URL).contains("kkdict.share("));
		// The shadow hands back the object registered under "kkdict", which the test calls
		// directly as the page script would.
		GameActivity.JsInterface js = (GameActivity.JsInterface) shadowOf(webView).getJavascriptInterface("kkdict");

		js.showDialog(2, "再玩一次？", "好", "不了");
		// Idling the main looper runs the posted work that shows the dialog, so getLatestDialog
		// can find it.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
		// The answer goes back to the page as a javascript: URL carrying the code passed to
		// showDialog (2) and true for the positive button.
		assertEquals("javascript:dialogOnClick(2, true)", shadowOf(webView).getLastLoadedUrl());

		// 页面的调用不在界面线程上
		Thread bridge = new Thread(() -> js.share("好友文字", "朋友圈文字", "好友标题", "微博文字"));
		// share is called from a separate thread and joined, as a page call would arrive. The
		// share panel only appears after the main looper is idled.
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.share_sina).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent weibo = shadowOf(activity).getNextStartedActivity();
		assertEquals(WBEntryActivity.class.getName(), weibo.getComponent().getClassName());
		// The Weibo text is the second share argument followed by the download address, so the
		// moments text is what goes to Weibo.
		assertEquals("朋友圈文字http://download.example/client/autodownload", weibo.getStringExtra(Intent.EXTRA_TEXT));

		js.close();
		assertTrue(activity.isFinishing());
	}

	/** 只放行 TRUSTED_DOMAINS 里的主机，其余请求得到空回答 */
	@Test
	public void gamePageBlocksUntrustedHosts() {
		GameActivity activity = open(GameActivity.class, new Intent().putExtra("url", GAME_URL));
		WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
		// The page's own host gets null, so the WebView loads it normally. The last address only
		// ends with the trusted name without being that host, and it is still refused.
		assertNull(client.shouldInterceptRequest(webView(activity), "http://szhuodong.duowan.com/s/canvas/HitMole/game.js"));
		assertNotNull(client.shouldInterceptRequest(webView(activity), "http://ads.example/track.js"));
		assertNotNull(client.shouldInterceptRequest(webView(activity), "https://evilduowan.com/x.js"));
	}

	/** 活动页打开；页面的 confirm 由对话框回答 */
	@Test
	public void eventPageOpens() {
		String url = "http://content.example/event/index.html";
		EventActivity activity = open(EventActivity.class, new Intent().putExtra("url", url));
		assertOpened(activity, url);
		boolean[] confirmed = new boolean[1];
		// The receiver stores the boolean the dialog passes back into the JsResult, so the test
		// can see the confirm was answered with true.
		JsResult result = new JsResult(r -> confirmed[0] = r.getResult());
		shadowOf(webView(activity)).getWebChromeClient().onJsConfirm(webView(activity), url, "现在开始闯关吗？", result);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
		assertTrue(confirmed[0]);
	}

	@Test
	public void groupPageOpens() {
		QQGroupActivity activity = open(QQGroupActivity.class, new Intent());
		assertOpened(activity, "http://group.dictapp.example/s/event/group/index.html");
	}

	/** QQ 群页也只放行可信主机，https 的请求一样 */
	@Test
	public void groupPageBlocksUntrustedHosts() {
		QQGroupActivity activity = open(QQGroupActivity.class, new Intent());
		WebViewClient client = shadowOf(webView(activity)).getWebViewClient();
		// The trusted host passes over https as well as http, and other hosts are refused over
		// https too.
		assertNull(client.shouldInterceptRequest(webView(activity), "https://group.dictapp.example/s/event/group/app.js"));
		assertNotNull(client.shouldInterceptRequest(webView(activity), "https://ads.example/track.js"));
	}
}
