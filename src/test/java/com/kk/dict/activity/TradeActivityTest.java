/*
 * Tests the app recommendation list of TradeActivity, fed by ReplacementServer, which serves files
 * from target/server. setUp starts the server, routes HTTPS to it through DownloadActivityTest's
 * tunnel and reports Wi-Fi. The tests check that apps arrive in pages of ten, that loading stops
 * once all 13 are in, and that a refresh while more is loading is not counted as more. The list
 * adapter is a HeaderViewListAdapter, so items counts only the wrapped app rows. row indexes the
 * whole list, where position 0 is the header and position 1 is the first app.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.view.PullRefreshListViewNews;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class TradeActivityTest {
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, so parallel or repeated runs do not collide.
		server = ReplacementServer.start(0, new File("target/server"));
		// https://api.dictapp.example 经 CONNECT 隧道到替换服务器
		DownloadActivityTest.tunnelHttps(server);
		DownloadActivityTest.setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		// Stops the server so that each test starts its own on a fresh port.
		server.stop();
	}

	static int items(ListView list) {
		// Returns -1 while no adapter is set, so waitFor can tell not loaded from an empty list.
		return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/** 列表第 position 行的应用名 */
	static String row(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text_app_name)).getText().toString();
	}

	/** 汉语辞书的 13 个应用：先 10 个，滑到底再来 3 个，之后不再加载 */
	@Test
	public void appRecommendationsComeInTens() {
		TradeActivity activity = Robolectric.buildActivity(TradeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TradeActivity.class).putExtra("type", 2)).setup().get();
		assertEquals("汉语辞书", ((TextView) activity.findViewById(R.id.trade_title_text)).getText().toString());
		ListView list = (ListView) activity.findViewById(R.id.list_app);
		waitFor(() -> items(list) == 10);
		assertEquals("成语词典", row(list, 1));
		// 滑到最后一条，表尾露出
		list.setSelection(list.getCount() - 2);
		waitFor(() -> items(list) == 13);
		assertEquals("方言词典", row(list, 13));
		// 表尾（加载更多）已隐藏
		assertEquals(View.GONE, list.getAdapter().getView(list.getCount() - 1, null, list).getVisibility());
	}

	/** 加载更多还没回来时又下拉刷新：刷新不算作更多，仍是 13 个，之后不再加载 */
	@Test
	public void aRefreshWhileLoadingMoreIsNotTakenAsMore() {
		TradeActivity activity = Robolectric.buildActivity(TradeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TradeActivity.class).putExtra("type", 2)).setup().get();
		PullRefreshListViewNews list = (PullRefreshListViewNews) activity.findViewById(R.id.list_app);
		waitFor(() -> items(list) == 10);
		// Calls the footer and header callbacks back to back, so the refresh starts before the
		// load-more response has arrived.
		activity.onFooterLoading(list);
		activity.onHeaderLoading(list);
		waitFor(() -> items(list) == 13);
		// A final idle lets any late response run. The count must still be 13 afterwards.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(13, items(list));
		assertEquals(View.GONE, list.getAdapter().getView(list.getCount() - 1, null, list).getVisibility());
	}
}
