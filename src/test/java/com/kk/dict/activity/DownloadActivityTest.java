/*
 * Covers the package download screen and the download engine end to end. Each test gets a fresh
 * storage root, a copy of target/server in a temp folder served by a ReplacementServer, wifi
 * reported connected, plenty of free space and mounted external storage. Tests click the download,
 * pause, continue, upgrade, delete and storage controls, then wait for status texts, broadcasts or
 * DownloadManager state. The class also holds static helpers that the other tests use: setNetwork
 * fakes the connection, waitFor polls while idling the main looper, and tunnelHttps sends https to
 * the server.
 */
package com.kk.dict.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.cidian.provider.DictInfoProvider;
import com.kk.dict.cidian.provider.DictProvider;
import com.kk.dict.download.DownloadManager;
import com.kk.dict.download.UnzipManager;
import com.kk.dict.download.UpdateChecker;
import com.kk.dict.manager.ciku.CikuPackageState;
import com.kk.dict.manager.voice.DataManagerType2;
import com.kk.dict.utils.AppGlobals;
import com.kk.dict.utils.AppHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import backend.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest {
	private Application app;
	private ReplacementServer server;
	private File packages;
	private File storage;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		storage = Files.createTempDirectory("storage").toFile();
		// Cidian.db stays open across tests: start each with no package rows
		app.getContentResolver().delete(DictProvider.downloadUri, null, null);
		AppSettings.setDownloadPath(app, storage.getPath());
		AppGlobals.appContext = app;
		AppGlobals.storageRoot = storage.getPath() + "/kkdict_cidian/";
		// 启动页安装数据库时建好的目录
		new File(AppGlobals.storageRoot + "dict").mkdirs();
		packages = Files.createTempDirectory("packages").toFile();
		// Copying into a temp folder lets writePackage add or replace zips without touching
		// target/server.
		for (File f : new File("target/server").listFiles()) {
			Files.copy(f.toPath(), new File(packages, f.getName()).toPath());
		}
		server = ReplacementServer.start(0, packages);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		tunnelHttps(server);
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// The StatFs stats registered for "/" report a million free blocks, so checks for free
		// space pass.
		ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** https（如版本查询的 api.example）经 CONNECT 隧道到替换服务器，信任 build 生成的自签名证书 */
	public static void tunnelHttps(ReplacementServer server) {
		// https is sent to the server's separate https port, and the trust store properties point
		// at the certificate file under target/server, so TLS through the tunnel is accepted.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.getHttpsPort()));
		System.setProperty("javax.net.ssl.trustStore", "target/server/server.p12");
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
	}

	@After
	public void tearDown() {
		// The server is stopped only after DownloadManager reports no active types, so a running
		// download does not outlive the test.
		waitFor(() -> DownloadManager.getActiveTypes().isEmpty());
		server.stop();
		CikuPackageState.getInstance().clear();
	}

	public static void setNetwork(int type) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Both networks are always created; each is connected only when it is the requested type,
		// and both are marked available.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(type == ConnectivityManager.TYPE_WIFI ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, type == ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(type == ConnectivityManager.TYPE_MOBILE ? NetworkInfo.DetailedState.CONNECTED
				: NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, type == ConnectivityManager.TYPE_MOBILE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		// Any value other than wifi or mobile, such as -1, leaves no active network.
		shadowOf(cm).setActiveNetworkInfo(type == ConnectivityManager.TYPE_WIFI ? wifi : type == ConnectivityManager.TYPE_MOBILE ? mobile : null);
	}

	/** Lets the main looper run (broadcasts, results) until the condition holds. */
	public static void waitFor(BooleanSupplier condition) {
		// At most 2000 rounds of a 10 ms sleep, about 20 s, each followed by an idle so
		// main-thread callbacks run; the final assert fails with "timed out" if the condition
		// never becomes true.
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** Writes <res>-<version>.zip holding a package file of that version, after padBytes of random data. */
	void writePackage(String res, int version, int padBytes) throws Exception {
		File db = new File(Files.createTempDirectory("pkg").toFile(), res + ".db");
		// setVersion stores version in the database file; the version checks after installing
		// expect this same number.
		SQLiteDatabase sqlite = SQLiteDatabase.openOrCreateDatabase(db, null);
		sqlite.setVersion(version);
		sqlite.execSQL("CREATE TABLE word(id INTEGER PRIMARY KEY, word TEXT)");
		sqlite.close();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(packages, res + "-" + version + ".zip")))) {
			// The padding entry comes first and uses Random(1), so the bytes are the same on every
			// run. Random data barely compresses, so 24 MB of padding makes a zip of about that
			// size, and the download runs long enough to pause.
			if (padBytes > 0) {
				byte[] pad = new byte[padBytes];
				new Random(1).nextBytes(pad);
				zip.putNextEntry(new ZipEntry("pad"));
				zip.write(pad);
			}
			// The package file is the last entry in the zip.
			zip.putNextEntry(new ZipEntry(res + ".db"));
			zip.write(Files.readAllBytes(db.toPath()));
		}
	}

	DownloadActivity open() {
		return Robolectric.buildActivity(DownloadActivity.class, new Intent(app, DownloadActivity.class)).setup().get();
	}

	String text(DownloadActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	void clickDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		// Idling after the click lets the dialog's handler and any UI updates it posts run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void downloadCiku(DownloadActivity activity) {
		activity.findViewById(R.id.image_download_ciku).performClick();
		// The wait ends when the ciku status text reads "downloaded".
		waitFor(() -> app.getString(R.string.setting_download_ok_text).equals(text(activity, R.id.text_download_status_ciku)));
	}

	@Test
	public void downloadsOnWifiWithProgressToInstalled() {
		DownloadActivity activity = open();
		assertEquals(app.getString(R.string.setting_download_no_text), text(activity, R.id.text_download_status_ciku));
		downloadCiku(activity);
		assertTrue(CikuPackageState.getInstance().isInstalled());
		// Type 3, which these tests pair with ciku, now has version 1, taken from ciku-1.zip.
		assertEquals(1, AppHelper.getVersionCode(3));
		assertTrue(shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> "com.kk.dict.cidian.action.broadcast_download_step".equals(i.getAction())));
		assertEquals(View.GONE, activity.findViewById(R.id.image_download_ciku).getVisibility());
	}

	@Test
	public void pausesAndResumes() throws Exception {
		writePackage("voice", 2, 24 * 1024 * 1024);
		DownloadActivity activity = open();
		activity.findViewById(R.id.image_download_voice).performClick();
		// The regex accepts 1% to 8% and 10% to 89%, so the pause is tried partway through and
		// never at 0% or 100%.
		waitFor(() -> text(activity, R.id.text_download_step_voice).matches("[1-8][0-9]?%"));
		activity.findViewById(R.id.progress_download_voice).performClick();
		// Once the download thread stops, the idle lets the pause status reach the screen.
		waitFor(() -> !DownloadManager.isDownloading(2));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.setting_download_pause_text), text(activity, R.id.text_download_status_voice));
		assertFalse(DataManagerType2.getInstance().isInstalled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.image_continue_voice).getVisibility());

		activity.findViewById(R.id.image_continue_voice).performClick();
		waitFor(() -> app.getString(R.string.setting_download_ok_text).equals(text(activity, R.id.text_download_status_voice)));
		assertEquals(2, AppHelper.getVersionCode(2));
	}

	@Test
	public void deletesAfterTheConfirm() {
		DownloadActivity activity = open();
		downloadCiku(activity);
		activity.findViewById(R.id.package_ciku).performLongClick();
		// The negative button keeps the package; only the second long press, confirmed with the
		// positive button, deletes it.
		clickDialog(R.id.confirm_dialog_negative);
		assertTrue(CikuPackageState.getInstance().isInstalled());
		activity.findViewById(R.id.package_ciku).performLongClick();
		clickDialog(R.id.confirm_dialog_positive);
		waitFor(() -> app.getString(R.string.setting_download_no_text).equals(text(activity, R.id.text_download_status_ciku)));
		assertFalse(CikuPackageState.getInstance().isInstalled());
	}

	@Test
	public void upgradesWhenTheServerHoldsANewerVersion() throws Exception {
		downloadCiku(open());
		// ciku-2.zip is written after version 1 is installed, so checkUpdate finds a newer version
		// on the server.
		writePackage("ciku", 2, 0);
		assertTrue(UpdateChecker.checkUpdate(app, 3));
		assertTrue(CikuPackageState.getInstance().needsUpgrade());
		// A new activity is opened, so its status is read fresh and shows "upgrade".
		DownloadActivity activity = open();
		assertEquals(app.getString(R.string.setting_download_upgrade_text), text(activity, R.id.text_download_status_ciku));
		activity.findViewById(R.id.image_upgrade_ciku).performClick();
		waitFor(() -> app.getString(R.string.setting_download_ok_text).equals(text(activity, R.id.text_download_status_ciku)));
		assertEquals(2, AppHelper.getVersionCode(3));
		assertFalse(CikuPackageState.getInstance().needsUpgrade());
	}

	@Test
	public void asksBeforeDownloadingOnMobileData() {
		setNetwork(ConnectivityManager.TYPE_MOBILE);
		DownloadActivity activity = open();
		activity.findViewById(R.id.image_download_ciku).performClick();
		assertFalse(DownloadManager.isDownloading(3));
		TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message);
		assertEquals(app.getString(R.string.mobiledata_download_ciku_package), message.getText().toString());
		clickDialog(R.id.confirm_dialog_positive);
		waitFor(() -> app.getString(R.string.setting_download_ok_text).equals(text(activity, R.id.text_download_status_ciku)));
	}

	@Test
	public void togglesAutoDownload() {
		DownloadActivity activity = open();
		// The stored time of 5 survives switching auto download off and is reset to 0 when it is
		// switched back on.
		app.getSharedPreferences("daily_things", 0).edit().putLong("time", 5L).commit();
		assertTrue(AppSettings.isAutoDownloadEnabled(app));
		activity.findViewById(R.id.toggle_download_auto).performClick();
		assertFalse(AppSettings.isAutoDownloadEnabled(app));
		assertEquals(5L, app.getSharedPreferences("daily_things", 0).getLong("time", -1));
		activity.findViewById(R.id.toggle_download_auto).performClick();
		assertTrue(AppSettings.isAutoDownloadEnabled(app));
		assertEquals(0L, app.getSharedPreferences("daily_things", 0).getLong("time", -1));
	}

	@Test
	public void movesThePackagesToAnotherStorage() throws Exception {
		DownloadActivity activity = open();
		downloadCiku(activity);
		File card = Files.createTempDirectory("card").toFile();
		StorageManager sm = app.getSystemService(StorageManager.class);
		// Two mounted volumes are registered, the current storage and the card folder; the card's
		// radio button is found by its path tag.
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("primary", storage, "内部存储", Process.myUserHandle(), "mounted").build());
		shadowOf(sm).addStorageVolume(new StorageVolumeBuilder("card", card, "SD 卡", Process.myUserHandle(), "mounted").build());
		activity.findViewById(R.id.relative_download_path).performClick();
		RadioGroup group = ShadowDialog.getLatestDialog().findViewById(R.id.storage_picker_group);
		group.findViewWithTag(card.getPath()).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		clickDialog(R.id.confirm_dialog_positive);
		waitFor(() -> card.getPath().equals(AppSettings.getStoragePath(app)));
		// After the move, the package sits under the card and the old kkdict_cidian folder is
		// gone.
		assertTrue(new File(card, "kkdict_cidian/dict/ciku.db").exists());
		assertFalse(new File(storage, "kkdict_cidian").exists());
	}

	@Test
	public void refusesAPackageWhoseMd5DoesNotMatch() throws Exception {
		// 服务端的版本已登记，但摘要与文件不符
		DictInfoProvider.UpdateInfo info = new DictInfoProvider.UpdateInfo();
		info.resName = "ciku";
		info.versionCode = 1;
		info.localVersion = 1;
		info.supportVersion = 3;
		info.downloadUrl = "http://cdn.dictapp.example/package/ciku-1.zip";
		// totalSize is the real file length, so only the digest check can reject the download.
		info.totalSize = (int) new File(packages, "ciku-1.zip").length();
		info.md5 = "00000000000000000000000000000000";
		DictInfoProvider.saveUpdateInfo(app, info);
		DownloadActivity activity = open();
		activity.findViewById(R.id.image_download_ciku).performClick();
		// The test waits for the finished broadcast, then for the type to stop downloading, then
		// idles so the screen shows the result.
		waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i ->
				"com.kk.dict.cidian.action.broadcast_download_finished".equals(i.getAction())));
		waitFor(() -> !DownloadManager.isDownloading(3));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(CikuPackageState.getInstance().isInstalled());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.image_continue_ciku).getVisibility());
		// A newly opened screen must also show the package as not downloaded.
		assertEquals(app.getString(R.string.setting_download_no_text), text(open(), R.id.text_download_status_ciku));
	}

	@Test
	public void startsOneDownloadWhenATypeIsStartedTwice() throws Exception {
		// 8 MB of padding keeps the first download running when the second start call arrives.
		writePackage("ciku", 2, 8 * 1024 * 1024);
		DownloadManager.startDownload(app, 3, false);
		DownloadManager.startDownload(app, 3, false);
		waitFor(() -> CikuPackageState.getInstance().isInstalled() && !DownloadManager.isDownloading(3));
		// Exactly one start broadcast means the second call joined the running download instead of
		// starting another.
		assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i ->
				"com.kk.dict.cidian.action.broadcast_download_start".equals(i.getAction())).count());
		assertEquals(2, AppHelper.getVersionCode(3));
	}

	@Test
	public void autoDownloadGoesOnToBishunAfterGuhanyu() throws Exception {
		// 详解、发音、古汉语包已在本地：自动下载取词库，之后按顺序跳过古汉语，取笔顺
		for (String res : new String[] {"xiangjie", "voice", "guhanyu"}) {
			// Empty files at these paths are counted as present, so the auto download skips those
			// packages.
			new File(AppGlobals.storageRoot + "dict/" + res + ".db").createNewFile();
		}
		// init starts the auto download; the wait ends when ciku is installed and type 5 has a
		// local file, and release shuts it down afterwards.
		UnzipManager.init(app);
		waitFor(() -> CikuPackageState.getInstance().isInstalled() && DownloadManager.hasLocalFile(5));
		UnzipManager.release();
	}
}
