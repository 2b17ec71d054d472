/*
 * Checks the character detail page and the pages reached from it. Before each test the dictionary
 * database is copied from assets into a fresh temporary storage root, and wifi is reported
 * connected. install() adds optional data packages by unzipping the matching zip from
 * target/server into the dict folder. tearDown clears every PackageFile in PACKAGES, so one test's
 * installs do not show up in the next. Tests that need the network call serve(), which sends http
 * and https to a ReplacementServer; open(), openLoaded(), text() and findText() build activities,
 * wait for async loads and find views by their text.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.setNetwork;
import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.NewWordStore;
import com.kk.dict.cidian.provider.WordDao;
import com.kk.dict.db.dict.DictDatabase;
import com.kk.dict.manager.PackageFile;
import com.kk.dict.manager.audio.AudioPolicy;
import com.kk.dict.manager.bishun.BishunRepository;
import com.kk.dict.manager.ciku.CikuPackageState;
import com.kk.dict.manager.hanzi.cizu.CizuItem;
import com.kk.dict.manager.kangxi.DataManagerType7;
import com.kk.dict.manager.voice.DataManagerType2;
import com.kk.dict.manager.xiangjie.DataManagerType1;
import com.kk.dict.utils.AppGlobals;
import com.kk.dict.utils.SpeechUtils;

import backend.ReplacementServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {
	/**
	 * These are singletons whose state outlives a single test, so tearDown calls clear() on each
	 * of them.
	 */
	private static final PackageFile[] PACKAGES = { DataManagerType1.getInstance(), DataManagerType2.getInstance(),
			CikuPackageState.getInstance(), BishunRepository.getInstance(), DataManagerType7.getInstance(), AudioPolicy.getInstance() };
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// AppGlobals is static, so each test sets the context and a new storage root ending in
		// kkdict_cidian/ before any activity reads them.
		AppGlobals.appContext = app;
		AppGlobals.storageRoot = Files.createTempDirectory("storage").toFile().getPath() + "/kkdict_cidian/";
		new File(AppGlobals.storageRoot + "dict").mkdirs();
		// 与 SplashActivity 一样把 assets 中的 zidian.db 复制到位
		DictDatabase.getInstance().closeDatabase();
		try (InputStream in = app.getAssets().open("zidian.db");
				OutputStream out = new FileOutputStream(AppGlobals.storageRoot + "dict/zidian.db")) {
			in.transferTo(out);
		}
		setNetwork(ConnectivityManager.TYPE_WIFI);
	}

	@After
	public void tearDown() {
		for (PackageFile p : PACKAGES) {
			p.clear();
		}
	}

	/** Installs a package as the download engine does: the single entry of target/server/<res>-1.zip. */
	static void install(String res) throws Exception {
		// Only the first zip entry is copied. For example, install("ciku") reads
		// target/server/ciku-1.zip and writes storageRoot/dict/ciku.db; an empty zip fails the
		// assertNotNull.
		try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(new File("target/server/" + res + "-1.zip").toPath()));
				OutputStream out = new FileOutputStream(AppGlobals.storageRoot + "dict/" + res + ".db")) {
			assertNotNull(zip.getNextEntry());
			zip.transferTo(out);
		}
	}

	static Intent detail(char ch) {
		// The id extra is the character's code point as an int: '好' is 22909, the number in the
		// xiangjie/22909.html page checked below.
		return new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("id", (int) ch);
	}

	static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Idling after setup runs the work that creation posted to the main looper before the
		// activity is returned.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Opens the page of ch and waits for its detail (the readings) to arrive. */
	DetailActivity openLoaded(Intent intent) {
		DetailActivity activity = open(DetailActivity.class, intent);
		// The first reading button turning visible is taken as the sign that the character's data
		// has arrived.
		waitFor(() -> activity.findViewById(R.id.button_pinyin_0).getVisibility() == View.VISIBLE);
		return activity;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The first view under root showing text, or null. */
	static View findText(View root, String text) {
		// The search is depth-first and in view order, and needs an exact match of the whole text.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findText(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The replacement server, reached through the http and https proxy settings. */
	static ReplacementServer serve() throws Exception {
		ReplacementServer server = ReplacementServer.start(0, new File("target/server"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		// https goes to the same server through tunnelHttps, so requests of both kinds are
		// answered locally.
		DownloadActivityTest.tunnelHttps(server);
		return server;
	}

	@Test
	public void showsReadingsStructureStrokesAndTheSectionsOfInstalledPackages() throws Exception {
		install("xiangjie");
		DetailActivity activity = openLoaded(detail('好'));
		assertEquals("好", text(activity, R.id.text_big_word));
		assertEquals("[hǎo]", text(activity, R.id.button_pinyin_0));
		assertEquals("[hào]", text(activity, R.id.button_pinyin_1));
		// 好 has two readings, so only the first two reading buttons are shown.
		assertEquals(View.GONE, activity.findViewById(R.id.button_pinyin_2).getVisibility());
		assertEquals("女", text(activity, R.id.text_bushou));
		assertEquals("左右结构", text(activity, R.id.text_jiegou));
		assertEquals("6画", text(activity, R.id.text_bihua));
		assertEquals("3画", text(activity, R.id.text_buwai));
		assertEquals("VBG", text(activity, R.id.text_wubi));
		// 详解包已装：显示详解，不提示下载；古汉语包未装：提示下载；康熙、说文未装：整段不显示
		WebView xiangjie = activity.findViewById(R.id.detail_xiangjie);
		// The detail WebView's url is set asynchronously, so the test waits before reading it.
		waitFor(() -> shadowOf(xiangjie).getLastLoadedUrl() != null);
		assertTrue(shadowOf(xiangjie).getLastLoadedUrl().endsWith("xiangjie/22909.html"));
		assertEquals(View.GONE, activity.findViewById(R.id.frame_padding_xiangjie_id).findViewById(R.id.footer_detail_download).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.frame_padding_guhanyu_id).findViewById(R.id.footer_detail_download).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.togglebutton_header_kangxi_id).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.togglebutton_header_shuowen_id).getVisibility());
	}

	@Test
	public void wordsTabMoreWordsOpenTheWordListThenALocalWordPage() throws Exception {
		install("ciku");
		DetailActivity activity = openLoaded(detail('好'));
		// Word groups fill in after the ciku package is read, so the test waits for 好人 to appear.
		waitFor(() -> findText(activity.findViewById(R.id.cizu_ciyu), "好人") != null);
		assertNotNull(findText(activity.findViewById(R.id.cizu_chengyu), "好好学习"));

		activity.findViewById(R.id.detail_ciyu_more_ciyu_button_id).performClick();
		Intent list = shadowOf(activity).getNextStartedActivity();
		assertEquals(CizuResultActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("好", list.getStringExtra("input"));
		assertEquals(1, list.getIntExtra("type", 0));

		// list.do of the words server: the words made with 好
		ReplacementServer server = serve();
		try {
			CizuResultActivity result = open(CizuResultActivity.class, list);
			ListView listView = result.findViewById(R.id.cizu_result_list_id);
			waitFor(() -> listView.getAdapter().getCount() == 5);
			// 四个词语，另有页脚
			assertEquals("好人", listView.getAdapter().getItem(1));
			// Row 1 is 好人, the second of the four words (你好 is row 0); the footer comes after
			// them.
			listView.performItemClick(null, 1, 1);
			// peek leaves the intent queued; it is read later through the application shadow,
			// which the assertions below show still holds it after the server stops.
			waitFor(() -> shadowOf(result).peekNextStartedActivity() != null);
		} finally {
			server.stop();
		}
		Intent word = shadowOf(app).getNextStartedActivity();
		assertEquals(CizuDetailActivity.class.getName(), word.getComponent().getClassName());
		// The index must equal the tapped row in the word list passed along with it.
		assertEquals(1, word.getIntExtra("index", -1));
		assertEquals(Arrays.asList("你好", "好人", "好事", "好看"), word.getStringArrayListExtra("list"));

		CizuDetailActivity page = open(CizuDetailActivity.class, word);
		assertEquals("好人", text(page, R.id.header_view));
		// The server is stopped by now, so this word page is built from the installed ciku package
		// alone.
		assertEquals("[ hǎo rén ]", text(page, R.id.text_pinyin));
		assertNotNull(findText(page.findViewById(R.id.linearLayout_tongyici_id), "善人"));
		assertNotNull(findText(page.findViewById(R.id.linearLayout_fanyici_id), "坏人"));
	}

	@Test
	public void showsAWordFromTheServerWhenTheCikuPackageLacksIt() throws Exception {
		ReplacementServer server = serve();
		try {
			CizuOnlineDetailActivity page = open(CizuOnlineDetailActivity.class, new Intent(app, CizuOnlineDetailActivity.class)
					.putExtra("text", "好人").putExtra("cizu_type", 1));
			// The frame turning visible marks the end of the online load.
			waitFor(() -> page.findViewById(R.id.cizu_online_detail_framelayout_id).getVisibility() == View.VISIBLE);
			assertEquals("[ hǎo rén ]", text(page, R.id.cizu_online_detail_text_pinyin));
			assertNotNull(findText(page.findViewById(R.id.linearLayout_fanyici_id), "坏人"));

			// a new font size loads the word again: its two syllables are kept once
			page.onFontSizeChanged(3);
			waitFor(() -> page.findViewById(R.id.cizu_online_detail_framelayout_id).getVisibility() == View.VISIBLE);
			Field syllables = CizuOnlineDetailActivity.class.getDeclaredField("pinyinList");
			syllables.setAccessible(true);
			assertEquals(2, ((List<?>) syllables.get(page)).size());
		} finally {
			server.stop();
		}
	}

	@Test
	public void aWordGroupWithoutWordsIsSkipped() {
		DetailActivity activity = openLoaded(detail('好'));
		View words = activity.findViewById(R.id.cizu_ciyu);
		waitFor(() -> findText(words, "好人") != null);
		CizuItem some = new CizuItem();
		some.words = new ArrayList<String>(Arrays.asList("好心"));
		// The first CizuItem has no words and is skipped; the group with 好心 replaces what was
		// shown, so 好人 is gone.
		activity.onResult(3000, Arrays.asList(new CizuItem(), some));
		assertNotNull(findText(words, "好心"));
		assertNull(findText(words, "好人"));
	}

	@Test
	public void expandingASectionWhosePackageIsMissingOffersTheDownload() {
		DetailActivity activity = openLoaded(detail('好'));
		ToggleButton guhanyu = activity.findViewById(R.id.togglebutton_header_guhanyu_id);
		guhanyu.setChecked(true);
		// The click must be refused: a dialog offering the download appears, and the toggle stays
		// checked as set above.
		guhanyu.performClick();
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message);
		assertEquals(app.getString(R.string.detail_guhanyu_header_toast_title_download_wifi), message.getText().toString());
		// the section stays collapsed
		assertTrue(guhanyu.isChecked());
	}

	@Test
	public void listsTheSameSoundCharacters() {
		DetailActivity activity = openLoaded(detail('他'));
		activity.findViewById(R.id.button_other).performClick();
		View lines = activity.findViewById(R.id.detail_other_tongyinzi_line_id);
		// The same-sound characters load after the tab is opened; for 他 the list must contain both
		// 她 and 它.
		waitFor(() -> findText(lines, "她") != null);
		assertNotNull(findText(lines, "它"));
	}

	@Test
	public void favouriteGoesOnAndOff() {
		DetailActivity activity = openLoaded(detail('好'));
		View favorite = activity.findViewById(R.id.header_favorite);
		// The favourite button stays disabled while the store is being updated, so each click
		// waits for it to be enabled again.
		waitFor(favorite::isEnabled);
		favorite.performClick();
		waitFor(favorite::isEnabled);
		assertTrue(favorite.isSelected());
		// Stored readings are joined with '#', so 好 is saved as hǎo#hào.
		assertEquals("hǎo#hào", NewWordStore.findByWord(app, "好").pinyin);
		favorite.performClick();
		waitFor(favorite::isEnabled);
		assertFalse(favorite.isSelected());
		assertNull(NewWordStore.findByWord(app, "好"));
	}

	@Test
	public void writesTheHistory() {
		openLoaded(detail('天').putExtra("isadd_history", true));
		// The history entry is written asynchronously; the test waits until there is one for 天
		// with the reading tiān.
		waitFor(() -> WordDao.getAllWords(app).stream().anyMatch(w -> "天".equals(w.word) && "tiān".equals(w.pinyin)));
	}

	@Test
	public void swipesToTheNextEntryOfTheList() {
		DetailActivity activity = openLoaded(detail('好').putExtra("list", new ArrayList<String>(Arrays.asList("好", "天")))
				.putExtra("index", 0));
		long now = SystemClock.uptimeMillis();
		// A DOWN at x 300 and a MOVE to x 200 after 20 ms is a 100-pixel leftward swipe; it must
		// open the next list entry, moving index 0 to 1, which is 天.
		activity.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 200, 0));
		activity.onTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, 200, 200, 0));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals('天', next.getIntExtra("id", 0));
		assertEquals(1, next.getIntExtra("index", -1));
		// The page finishes only after a delay, so the main looper clock is advanced by 300 ms
		// first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void playsTheStrokeOrderVideoFromTheMoviePackage() throws Exception {
		install("bishun");
		DetailActivity activity = openLoaded(detail('好'));
		// 先要等笔顺动画的查询（36）有了结果
		waitFor(() -> {
			activity.findViewById(R.id.text_big_word).performClick();
			return shadowOf(activity).peekNextStartedActivity() != null;
		});
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(BiShunActivity.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("from_db", false));

		BiShunActivity bishun = open(BiShunActivity.class, intent);
		VideoView video = bishun.findViewById(R.id.video_bishun);
		waitFor(() -> shadowOf(video).getVideoPath() != null);
		// The video path must point to the file taken from the bishun package, which is 64 bytes
		// long.
		assertEquals(64, new File(shadowOf(video).getVideoPath()).length());
	}

	/** Presses and releases the first reading. */
	static void tapReading(Activity activity) {
		View reading = activity.findViewById(R.id.button_pinyin_0);
		long now = SystemClock.uptimeMillis();
		// A 50 ms press at (1, 1), inside the button, is delivered as a separate down and up.
		reading.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		reading.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	@Test
	public void playsAReadingFromTheVoicePackage() throws Exception {
		install("voice");
		// The sound for 好 is the file named by its reading and tone; MediaInfo(200, 0) tells
		// ShadowMediaPlayer the file lasts 200 ms with no preparation delay, so playback can
		// start.
		String path = new File(app.getCacheDir(), "voice/hǎo3.wav").getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(200, 0));
		tapReading(openLoaded(detail('好')));
		// The file extracted into the cache must be the voice package's 1644-byte entry.
		assertEquals(1644, new File(path).length());
		Field player = SpeechUtils.class.getDeclaredField("player");
		player.setAccessible(true);
		// SpeechUtils keeps its MediaPlayer in a private static field, read here by reflection.
		assertTrue(((MediaPlayer) player.get(null)).isPlaying());
		// When the package is installed, no download offer dialog appears.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void offersTheVoicePackageWhenItIsNotInstalled() {
		tapReading(openLoaded(detail('好')));
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message);
		assertEquals(app.getString(R.string.wifi_download_voice), message.getText().toString());
	}

	@Test
	public void anInvalidIdClosesThePage() {
		// 'A' has no entry in the dictionary, so the page finishes itself during setup.
		DetailActivity activity = open(DetailActivity.class, detail('A'));
		assertTrue(activity.isFinishing());
	}
}
