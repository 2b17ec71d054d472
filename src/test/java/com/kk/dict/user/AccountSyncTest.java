/*
 * Checks account syncing against a ReplacementServer started on an empty temp directory and
 * reached through the HTTP proxy properties set in setUp. One test uploads a FavoriteInfo with
 * SyncService and fetches it back field by field. The other stores a QQ profile and restarts the
 * application so the account is restored, then waits for the avatar to be copied and for the
 * account server to hold its new address. Results reach a map keyed by request code, and waitFor
 * blocks until the expected code is there.
 */
package com.kk.dict.user;

import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.kk.dict.user.account.AccountManager;
import com.kk.dict.user.account.AccountPrefs;
import com.kk.dict.user.account.AccountRemote;
import com.kk.dict.user.account.UserProfile;
import com.kk.dict.user.avatar.AvatarUploader;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.utils.Ref;
import com.kk.dict.utils.StringCipher;

import org.apache.http.util.ByteArrayBuffer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class AccountSyncTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<Integer, Object> results = new HashMap<>();
	private final UserCallbacks.Callback callback = (requestCode, result) -> results.put(requestCode, result);
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		// StringCipher is given the context before any account code that uses it runs.
		StringCipher.setContext(app);
		server = ReplacementServer.start(0, Files.createTempDirectory("server").toFile());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void favouritesUploadAndComeBack() {
		List<FavoriteInfo.WordInfo> words = new ArrayList<>();
		words.add(new FavoriteInfo.WordInfo("学习", "xué xí", 2, 4, 1000L));
		words.add(new FavoriteInfo.WordInfo("好", 1, 2000L));
		List<FavoriteInfo.BookInfo> books = new ArrayList<>();
		books.add(new FavoriteInfo.BookInfo(12, 2, 3000L));
		SyncService.getInstance(app).uploadFavorites(10006, new FavoriteInfo("qq_open_id", words, books), callback);
		waitFor(() -> results.containsKey(10006));
		// A successful upload answers with Boolean.TRUE.
		assertEquals(Boolean.TRUE, results.get(10006));

		SyncService.getInstance(app).fetchFavorites(10005, "qq_open_id", callback);
		waitFor(() -> results.containsKey(10005));
		FavoriteInfo back = (FavoriteInfo) results.get(10005);
		assertEquals("qq_open_id", back.userId);
		assertEquals(2, back.words.size());
		FavoriteInfo.WordInfo word = back.words.get(0);
		// Joining the fields checks word, pinyin, zipin, type and time in one assert, all as they
		// were uploaded.
		assertEquals("学习|xué xí|2|4|1000", word.word + "|" + word.pinyin + "|" + word.zipin + "|" + word.type + "|" + word.time);
		assertEquals("好", back.words.get(1).word);
		assertEquals(1, back.books.size());
		FavoriteInfo.BookInfo book = back.books.get(0);
		assertEquals("12|2|3000", book.bookId + "|" + book.bookType + "|" + book.bookTime);

		// nothing stored for this account
		results.clear();
		// The map was cleared just before, so this wait, reusing code 10005, can only end on the
		// new fetch, which answers null for an unknown user.
		SyncService.getInstance(app).fetchFavorites(10005, "nobody", callback);
		waitFor(() -> results.containsKey(10005));
		assertNull(results.get(10005));
	}

	@Test
	public void storedQqAccountUploadsItsAvatar() {
		UserProfile stored = new UserProfile();
		stored.uid = "qq_open_id";
		stored.nickName = "小明";
		stored.portraitUrl = "http://q.qlogo.cn/qqapp/1/qq_open_id/100";
		AccountPrefs.saveProfile(app, stored);

		// a QQ account stored by an earlier sign-in, restored when the app starts again
		AccountPrefs.setAccountType(app, 1);
		// Account type 1 and the saved openid together describe the stored QQ sign-in that startup
		// restores.
		app.getSharedPreferences("qq_login", 0).edit().putString("openid", "qq_open_id").commit();
		// Replacing the in-memory profile with an empty one means the nickname checked below can
		// only come from the restore done by app.onCreate.
		AccountManager.getInstance().setProfile(new UserProfile());
		app.onCreate();
		UserProfile profile = AccountManager.getInstance().getProfile(app);
		assertEquals("小明", profile.nickName);
		// The avatar upload runs in the background; waitFor returns once the prefs record it as
		// done for this uid.
		waitFor(() -> AccountPrefs.isUploadSuccess(app, "qq_open_id"));
		// After the upload, the profile's portrait address is the one AvatarUploader gives for the
		// uid, no longer the QQ address.
		assertEquals(AvatarUploader.getInstance().getAvatarUrl("qq_open_id"), profile.portraitUrl);

		// the CDN serves the QQ avatar's bytes, and the account server holds the new address
		Ref<ByteArrayBuffer> original = new Ref<>(null);
		Ref<ByteArrayBuffer> published = new Ref<>(null);
		assertEquals(200, HttpClient.download(stored.portraitUrl, original));
		assertEquals(200, HttpClient.download(profile.portraitUrl, published));
		// The same bytes at both addresses show the avatar was copied unchanged.
		assertArrayEquals(original.value.toByteArray(), published.value.toByteArray());
		UserProfile remote = AccountRemote.getInstance().fetchUserProfile("qq_open_id");
		assertEquals("小明", remote.nickName);
		assertEquals(profile.portraitUrl, remote.portraitUrl);
	}
}
