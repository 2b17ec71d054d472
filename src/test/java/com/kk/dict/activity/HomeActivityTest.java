/*
 * Drives the home screen's three panels (lookup, discover, mine) under Robolectric with a local
 * ReplacementServer serving from target/server through the HTTP proxy properties. Each entry is
 * clicked and the started intent checked; the discover panel's news list and auto-scrolling banner
 * are loaded from the server; a horizontal swipe that starts on an entry must not count as a tap;
 * the mine panel reacts to a login broadcast and pulls down favourites uploaded beforehand.
 * storeWxAccount stores a signed-in account the way a login does, and the image test checks that
 * each VolleyImageManager cache can be evicted on its own.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.StartApp;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.cidian.provider.BookDao;
import com.kk.dict.cidian.provider.NewWordStore;
import com.kk.dict.user.SyncService;
import com.kk.dict.user.account.AccountManager;
import com.kk.dict.user.account.AccountPrefs;
import com.kk.dict.user.account.WxAccount;
import com.kk.dict.user.content.AdList;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.utils.SkinHelper;
import com.kk.dict.volley.VolleyImageManager;

import com.android.volley.toolbox.NetworkImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import backend.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private ReplacementServer server;
	/**
	 * Built last in setUp, so it starts with the server, network type, camera feature and setting
	 * already in place.
	 */
	private HomeActivity home;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes a free port; responses come from files under target/server.
		server = ReplacementServer.start(0, new File("target/server"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		DownloadActivityTest.setNetwork(ConnectivityManager.TYPE_WIFI);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		AppSettings.setHwrOcrEnabled(app, true);
		home = Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Intent open(int id) {
		// Clicks the view with this id and returns the intent it started, or null when nothing was
		// started.
		home.findViewById(id).performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	private void assertOpens(Class<?> screen, int... ids) {
		for (int id : ids) {
			assertEquals(screen.getName(), open(id).getComponent().getClassName());
		}
	}

	private void showPanel(int tab) {
		home.findViewById(tab).performClick();
		// Idles the main looper so work posted by the tab switch runs before the panel's views are
		// used.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void eachPanelEntryOpensItsScreen() {
		// 查字面板
		assertOpens(PinyinActivity.class, R.id.button_pinyin);
		assertOpens(BushouActivity.class, R.id.button_bushou);
		assertOpens(BihuashuActivity.class, R.id.button_bihua);
		assertOpens(SearchActivity.class, R.id.main_search_btn_id);
		// The handwriting entry is checked only by its input_mode extra of 1.
		assertEquals(1, open(R.id.main_hwr_button).getIntExtra("input_mode", 0));
		assertOpens(OcrActivity.class, R.id.main_ocr_button);
		assertOpens(LeyuanActivity.class, R.id.main_leyuanbtn_btn);
		assertOpens(VocabularyActivity.class, R.id.main_vocabulary_btn);
		assertOpens(SettingActivity.class, R.id.main_setting_btn_id);
		// The red dot shows until the skin screen is opened once; opening it marks the skin as
		// viewed and hides the dot.
		assertTrue(home.findViewById(R.id.red_dot).isShown());
		assertOpens(ChooseStyleActivity.class, R.id.main_skin_button_id);
		assertFalse(home.findViewById(R.id.red_dot).isShown());
		assertTrue(SkinHelper.isSkinViewed(app));
		// Dismissing the first-time prompt hides it and clears the stored flag.
		home.findViewById(R.id.main_skin_button_first_prompt_btn_id).performClick();
		assertFalse(home.findViewById(R.id.main_skin_button_first_prompt_id).isShown());
		assertFalse(AppSettings.isSkinPromptShown(app));

		// 发现面板
		showPanel(R.id.home_tab_found);
		assertOpens(RecommendActivity.class, R.id.home_found_student_new_word);
		assertOpens(ExamGradedActivity.class, R.id.home_found_grade);
		// These two entries are told apart only by their table extra.
		assertEquals("classical", open(R.id.home_found_classical_chinese).getStringExtra("table"));
		assertEquals("chengyu_bianxi", open(R.id.home_found_chengyubianxi_word).getStringExtra("table"));
		assertOpens(CatalogActivity.class, R.id.home_found_composition_word, R.id.home_found_dictation_word, R.id.home_found_general_word);
		assertOpens(GameActivity.class, R.id.home_found_game_clear_away, R.id.home_found_game_clear_away_dekaron,
				R.id.home_found_game_magic18, R.id.home_found_game_hitmole);
		// Type 2 and 3 tell apart two entries that open the same kind of screen.
		assertEquals(2, open(R.id.home_found_hanyu_cishu_line_id).getIntExtra("type", 0));
		assertEquals(3, open(R.id.home_found_gushiji_line_id).getIntExtra("type", 0));
		assertOpens(InfoActivity.class, R.id.news_head);

		// 我的面板（未登录）
		showPanel(R.id.home_tab_mine);
		// Not signed in, so the user name opens login; once signed in it opens account info
		// instead.
		assertOpens(LoginActivity.class, R.id.home_mine_user_name);
		assertOpens(DownloadActivity.class, R.id.home_mine_function_download);
		assertOpens(SettingActivity.class, R.id.home_mine_setting);
	}

	@Test
	public void newsAndBannersComeFromTheServer() {
		showPanel(R.id.home_tab_found);
		ListView news = home.findViewById(R.id.news_list);
		waitFor(() -> news.getVisibility() == View.VISIBLE);
		// 只显示前两条
		assertEquals(2, ((HeaderViewListAdapter) news.getAdapter()).getWrappedAdapter().getCount());
		// Position 0 is the header, so 1 is the first news item.
		View first = news.getAdapter().getView(1, null, news);
		assertEquals("怎样用部首查字", ((TextView) first.findViewById(R.id.title)).getText().toString());
		news.performItemClick(first, 1, 1);
		assertEquals("101", shadowOf(home).getNextStartedActivity().getStringExtra("artic_id"));

		ViewGroup banner = home.findViewById(R.id.pager_auto_scroll);
		// visibleTexts gathers the texts shown in the banner; the first banner title appearing
		// means its pages are built.
		waitFor(() -> StartApp.visibleTexts(banner).contains("“日”字的来历"));
		ViewGroup pages = (ViewGroup) banner.getChildAt(0);
		for (int i = 0; i < pages.getChildCount(); i++) {
			// Pages carry their index as tag; comparing through Integer.valueOf(0) skips untagged
			// children without a null check.
			if (Integer.valueOf(0).equals(pages.getChildAt(i).getTag())) {
				pages.getChildAt(i).performClick();
			}
		}
		Intent article = shadowOf(home).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("201", article.getStringExtra("artic_id"));
		assertEquals(2, article.getIntExtra("category_id", 0));
		// 5 秒后自动翻到下一张
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// Six seconds of looper time covers one five-second turn, so the next banner's text is now
		// shown.
		assertTrue(StartApp.visibleTexts(banner).contains("开学季：汉字学习专题"));
	}

	/** 分类 id 不是数字的文章：点了不做事，不崩 */
	@Test
	public void aNewsItemWithoutANumericCategoryOpensNothing() {
		showPanel(R.id.home_tab_found);
		ListView news = home.findViewById(R.id.news_list);
		waitFor(() -> news.getVisibility() == View.VISIBLE);
		((AdList.NewsItem) news.getAdapter().getItem(1)).categoryId = "";
		news.performItemClick(news.getAdapter().getView(1, null, news), 1, 1);
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	/** 从入口上开始的横划交给翻页，入口不当作点了一下 */
	@Test
	public void aSwipeStartingOnAnEntryIsNoTap() {
		// Lets layout run so the entry has a real position and size.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		View entry = home.findViewById(R.id.button_pinyin);
		int[] at = new int[2];
		entry.getLocationInWindow(at);
		float x = at[0] + entry.getWidth() / 2f, y = at[1] + entry.getHeight() / 2f;
		// Moves left by the paging slop plus 5 pixels, just past the distance at which the pager
		// claims the gesture.
		float dx = ViewConfiguration.get(home).getScaledPagingTouchSlop() + 5;
		// Events go to the decor view as real touches do, so the pager can intercept before the
		// entry acts on them.
		View window = home.getWindow().getDecorView();
		long t = SystemClock.uptimeMillis();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - dx, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - dx, y, 0));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void minePanelShowsTheSignedInUserAndSyncsFavourites() throws Exception {
		// Swaps in LoginActivityTest's server, which the login and favourites sync below talk to.
		server.stop();
		server = LoginActivityTest.startServer();
		ArrayList<FavoriteInfo.WordInfo> words = new ArrayList<>(Arrays.asList(
				new FavoriteInfo.WordInfo("学习", "xué xí", 2, 4, 1000L), new FavoriteInfo.WordInfo("好", 1, 2000L)));
		ArrayList<FavoriteInfo.BookInfo> books = new ArrayList<>(Arrays.asList(new FavoriteInfo.BookInfo(12, 2, 3000L)));
		boolean[] uploaded = new boolean[1];
		// Stores two words and one book on the server for wx_open_id before login, so the sync
		// after login has data to pull down.
		SyncService.getInstance(app).uploadFavorites(10006, new FavoriteInfo("wx_open_id", words, books), (code, result) -> uploaded[0] = true);
		waitFor(() -> uploaded[0]);

		// 微信登录成功，如 LoginActivity 所做
		storeWxAccount(app);
		// The login result is sent on the local broadcast manager, which is where the home screen
		// hears of a login.
		LocalBroadcastManager.getInstance(app).sendBroadcast(
				new Intent("com.kk.dict.cidian.action.broadcast_login_success").putExtra("param_login_result", true));

		showPanel(R.id.home_tab_mine);
		assertEquals("小明", ((TextView) home.findViewById(R.id.home_mine_user_name)).getText().toString());
		// The sync runs in the background; waits until the one book and two words are stored
		// locally.
		waitFor(() -> BookDao.getBookCount(app) == 1 && NewWordStore.getCount(app) == 2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertOpens(FavoriteActivity.class, R.id.home_mine_favorites);
		// Signed in, the user name now opens account info.
		assertOpens(AccountInfoActivity.class, R.id.home_mine_user_name);
	}

	/**
	 * 头像（displayImage）与资讯图（displayNetworkImage）各在自己的缓存里，各自的 evict 都清得掉。
	 * 在 JUnit 的固定顺序里它是本类第一个测试：上一个测试结束时未送达的图片会让静态的 ImageLoader 不再送图。
	 */
	@Test
	public void headAndNewsImagesAreEvictedFromTheirOwnCaches() {
		VolleyImageManager images = VolleyImageManager.getInstance(app);
		String portrait = "http://q.qlogo.cn/portrait", news = "http://q.qlogo.cn/news";
		// The first pair is shown once before eviction; the second pair shows the same URLs again
		// after it, one view type per cache.
		ImageView[] views = {new ImageView(app), new NetworkImageView(app), new ImageView(app), new NetworkImageView(app)};
		for (ImageView view : views) {
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		images.displayImage(portrait, views[0], 0);
		images.displayNetworkImage(news, (NetworkImageView) views[1], 0);
		// Both first loads must finish so each URL is in its cache before it is evicted.
		waitFor(() -> loaded(views[0]) && loaded(views[1]));
		images.evictImage(portrait);
		// Each URL is evicted through its own cache's method.
		images.evictDynamicImage(news);
		// 内存缓存里已没有，再显示时不会立刻得到图片
		images.displayImage(portrait, views[2], 0);
		images.displayNetworkImage(news, (NetworkImageView) views[3], 0);
		// A memory-cache hit would set the drawable during the call; null here shows each entry
		// was removed.
		assertNull(views[2].getDrawable());
		assertNull(views[3].getDrawable());
		// The images then arrive again through a fresh load.
		waitFor(() -> loaded(views[2]) && loaded(views[3]));
	}

	/** ImageLoader 把送到的图片攒 100 毫秒再一起交给视图 */
	private static boolean loaded(ImageView view) {
		// Advances 100 ms of main-looper time so a batched delivery reaches the view before the
		// drawable is read.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return view.getDrawable() != null;
	}

	/** 微信登录后存下的账户“小明”，如 LoginActivity 所存 */
	static void storeWxAccount(Application app) {
		// Stores the account, its open id and account type 2, the state a completed login leaves
		// behind.
		WxAccount account = new WxAccount();
		account.openId = "wx_open_id";
		account.nickName = "小明";
		account.headImgUrl = "http://wx.qlogo.cn/mmopen/wx_open_id/0";
		AccountPrefs.saveWxAccount(app, account);
		AccountPrefs.setWxOpenId(app, "wx_open_id");
		AccountPrefs.setAccountType(app, 2);
	}
}
