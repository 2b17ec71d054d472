/*
 * Drives the skin picker under Robolectric and checks what a choice does to the home screen and to
 * the stored style list. Each test opens the picker with start(), finds the "all" or "mine" page
 * with grid(), and clicks cells, popup menus or buttons. A chosen skin is checked by building
 * HomeActivity from the intent the picker starts, then reading the background of the panel that
 * dictPanel() finds. Tests that upload or download point the http proxy system properties at a
 * ReplacementServer and report wifi; those properties and the stored current style id are
 * process-wide and are not reset here.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.cidian.provider.StyleContract;
import com.kk.dict.view.HomeDictView;
import com.kk.dict.view.ShareDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import backend.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class ChooseStyleActivityTest {
	/** 1×1 的 PNG */
	private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * setup() runs the picker through create, start and resume, with from_preview false, so its
	 * pager and grids exist once this returns.
	 */
	private ChooseStyleActivity start() {
		return Robolectric.buildActivity(ChooseStyleActivity.class,
				new Intent(app, ChooseStyleActivity.class).putExtra("from_preview", false)).setup().get();
	}

	/** “我的”页（mine）或“全部”页的皮肤格子 */
	private GridView grid(ChooseStyleActivity activity, boolean mine) {
		// Idling the main looper first lets pending layout and adapter work run, so the pager's
		// pages exist before they are searched.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pager = activity.findViewById(R.id.style_viewpage);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// A page counts as "mine" when its make-skin row is visible; the first page whose
			// visibility matches the wanted kind is returned.
			if ((page.findViewById(R.id.relative_make_skin).getVisibility() == View.VISIBLE) == mine) {
				return page.findViewById(R.id.style_grid);
			}
		}
		// Reached when no created page matches, for example when the pager has not built that page
		// yet.
		throw new AssertionError("no page");
	}

	/**
	 * Switches to preview mode through text_preview, clicks the cell at position on the "all"
	 * page, and requires the picker to finish. It returns the next intent the picker started,
	 * which is null if it started none.
	 */
	private Intent chooseAndGoHome(int position) {
		ChooseStyleActivity choose = start();
		choose.findViewById(R.id.text_preview).performClick();
		grid(choose, false).performItemClick(null, position, position);
		assertTrue(choose.isFinishing());
		return shadowOf(choose).getNextStartedActivity();
	}

	/**
	 * Climbs the parent chain from app_name until it reaches the enclosing HomeDictView, whose
	 * background shows the skin.
	 */
	private HomeDictView dictPanel(HomeActivity home) {
		View view = home.findViewById(R.id.app_name);
		while (!(view instanceof HomeDictView)) {
			view = (View) view.getParent();
		}
		return (HomeDictView) view;
	}

	@Test
	public void aChosenSkinIsUsedByTheHomeScreen() {
		// “全部”页：先是内置皮肤（_id 1 经典、2-7、14），再是可下载的
		Intent intent = chooseAndGoHome(2);
		assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		assertEquals(3, AppSettings.getCurrentStyleId(app));
		assertEquals(R.drawable.skin_iamge2, shadowOf(dictPanel(home).getBackground()).getCreatedFromResId());
		// A non-classic skin's home layout has no classic_dict_name view at all, so findViewById
		// returns null.
		assertTrue(home.findViewById(R.id.classic_dict_name) == null);

		// Position 0 is the classic skin, id 1, whose layout does contain classic_dict_name.
		home = Robolectric.buildActivity(HomeActivity.class, chooseAndGoHome(0)).setup().get();
		assertEquals(1, AppSettings.getCurrentStyleId(app));
		assertTrue(home.findViewById(R.id.classic_dict_name).isShown());
	}

	@Test
	public void aDownloadableSkinIsDownloadedOnWifi() throws Exception {
		// Port 0 lets the server take any free port; getPort then gives the real one, and the
		// proxy properties send the app's http requests to the files under target/server.
		ReplacementServer server = ReplacementServer.start(0, new File("target/server"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		DownloadActivityTest.setNetwork(ConnectivityManager.TYPE_WIFI);
		try {
			// “全部”页的第 9 格：第一张可下载的皮肤（_id 8）
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class, chooseAndGoHome(8)).setup().get();
			// The background turns into a BitmapDrawable only once the downloaded image has been
			// decoded; waitFor idles the main looper between polls.
			waitFor(() -> dictPanel(home).getBackground() instanceof BitmapDrawable);
			// The first item of style group 1 is read as the downloaded skin; the file at its
			// localPath must be byte-for-byte the served bg-1.png.
			String path = ((StyleContract.ImageStyle) StyleContract.getStyleItems(app, 1).get(0).data).localPath;
			assertArrayEquals(Files.readAllBytes(new File("target/server/content/skin/bg-1.png").toPath()),
					Files.readAllBytes(new File(path).toPath()));
		} finally {
			// Stopping in finally frees the port even when an assertion fails; the proxy
			// properties stay set for later tests.
			server.stop();
		}
	}

	@Test
	public void aUserSkinIsDeletedAndShared() throws Exception {
		// A fresh temporary directory means data/avatar/share starts empty, so the check for
		// exactly one uploaded file holds.
		File serverDir = Files.createTempDirectory("server").toFile();
		ReplacementServer server = ReplacementServer.start(0, serverDir);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		DownloadActivityTest.setNetwork(ConnectivityManager.TYPE_WIFI);
		File image = new File(app.getFilesDir(), "skin.png");
		Files.write(image.toPath(), Base64.getDecoder().decode(PNG));
		// Two user skins in group 2 share one image; their ids are kept so the first can be made
		// the current style.
		int[] ids = new int[2];
		for (int i = 0; i < 2; i++) {
			StyleContract.UserSkin skin = new StyleContract.UserSkin();
			skin.name = "蓝天" + i;
			skin.imagePath = image.getPath();
			ids[i] = StyleContract.insertUserSkin(app, 2, skin);
		}
		// With ids[0] current, cell 0 must refuse deletion with a toast and cell 1 must be
		// deletable.
		AppSettings.setCurrentStyleId(app, ids[0]);
		try {
			ChooseStyleActivity choose = start();
			// 正在用的删不掉
			menu(grid(choose, true), 0).findViewById(R.id.style_menu_delete).performClick();
			assertEquals(app.getString(R.string.style_cannt_delete), ShadowToast.getTextOfLatestToast());
			// Deleting cell 1 takes the store and the adapter from two skins to one each.
			menu(grid(choose, true), 1).findViewById(R.id.style_menu_delete).performClick();
			assertEquals(1, StyleContract.getStyleItems(app, 2).size());
			assertEquals(1, grid(choose, true).getAdapter().getCount());

			// 分享：图片传到服务器，再选渠道
			menu(grid(choose, true), 0).findViewById(R.id.style_menu_share).performClick();
			// The uploaded file is checked only after the share dialog shows, so the test relies
			// on the dialog opening once the upload has finished.
			waitFor(() -> ShadowDialog.getLatestDialog() instanceof ShareDialog);
			File[] shared = new File(serverDir, "data/avatar/share").listFiles();
			assertEquals(1, shared.length);
			assertArrayEquals(Files.readAllBytes(image.toPath()), Files.readAllBytes(shared[0].toPath()));
			ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin).performClick();
			// The started activity is matched only by the end of its class name.
			assertTrue(shadowOf(choose).getNextStartedActivity().getComponent().getClassName().endsWith(".wxapi.WXEntryActivity"));

			// 邀请好友：发到微信的带缩略图
			choose.findViewById(R.id.relative_invite).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.share_weixin).performClick();
			// The request recorded in WXAPIFactory.lastRequest is cast to SendMessageToWX.Req to
			// reach the message the invite sent.
			WXMediaMessage message = ((SendMessageToWX.Req) WXAPIFactory.lastRequest).message;
			assertEquals(app.getString(R.string.style_invite_share), message.description);
			assertTrue(message.thumbData.length > 0);
		} finally {
			server.stop();
		}
	}

	@Test
	public void aMadeSkinTakesTheChosenPicture() throws Exception {
		ChooseStyleActivity choose = start();
		// Called for its looper idle, and to require that the "mine" page exists, because the
		// make-skin row clicked next sits on that page.
		grid(choose, true);
		((View) choose.findViewById(R.id.relative_make_skin)).performClick();
		Intent intent = shadowOf(choose).getNextStartedActivity();
		// This is the id of the skin being made, or 0 if the extra is missing; it must become the
		// current style once a picture is chosen.
		int skinId = intent.getIntExtra(HomeActivity.EXTRA_STYLE_ID, 0);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
		// HomeActivity asks for a picture straight away with ACTION_GET_CONTENT and keeps its
		// settings button hidden until one arrives.
		Intent pick = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertTrue(!home.findViewById(R.id.main_setting_btn_id).isShown());

		File image = new File(app.getFilesDir(), "picked.png");
		Files.write(image.toPath(), Base64.getDecoder().decode(PNG));
		// Sending RESULT_OK with a file Uri back for the same pick intent acts as the content
		// picker returning the image.
		shadowOf(home).receiveResult(pick, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		assertEquals(skinId, AppSettings.getCurrentStyleId(app));
		assertTrue(dictPanel(home).getBackground() instanceof BitmapDrawable);
		assertTrue(home.findViewById(R.id.main_setting_btn_id).isShown());
		// The new skin's entry in group 2 must now carry a non-empty imagePath.
		assertTrue(StyleContract.getStyleItems(app, 2).stream()
				.anyMatch(item -> item.id == skinId && !((StyleContract.UserSkin) item.data).imagePath.isEmpty()));
	}

	/** 存下的自制皮肤图读不出：这一格去掉，其后的照常显示 */
	@Test
	public void aSkinWhoseImageCannotBeReadIsDropped() throws Exception {
		// With invalid image data disallowed, an image that cannot be read fails to decode instead
		// of yielding a blank bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		// Group 2 is emptied so that only the three skins inserted below are present.
		StyleContract.getStyleItems(app, 2).forEach(item -> StyleContract.deleteStyle(app, item.id));
		File image = new File(app.getFilesDir(), "skin.png");
		Files.write(image.toPath(), Base64.getDecoder().decode(PNG));
		// The skins are readable, missing, readable; the middle one is dropped, so 3 rows become 2
		// both in the adapter and in laid-out children.
		for (File file : new File[] { image, new File(app.getFilesDir(), "gone.png"), image }) {
			StyleContract.UserSkin skin = new StyleContract.UserSkin();
			skin.name = file.getName();
			skin.imagePath = file.getPath();
			StyleContract.insertUserSkin(app, 2, skin);
		}
		GridView grid = grid(start(), true);
		// This second idle lets the grid lay out its cells, so getChildCount reflects what is
		// shown.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(2, grid.getChildCount());
	}

	/** 点格子里第 position 个皮肤的“更多”，返回弹出的菜单 */
	private View menu(GridView grid, int position) {
		// getChildAt counts laid-out cells, so position matches the adapter position only while
		// the grid is scrolled to the top; the popup is then read from the application shadow.
		grid.getChildAt(position).findViewById(R.id.more_btn).performClick();
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}
}
