/*
 * Exercises the favourites screen against a local ReplacementServer that the HTTP proxy system
 * properties route requests to. Books are stored through BookDao and words through NewWordStore
 * before the activity starts; the list then holds a notebook row, a header for the books, one row
 * per book and a footer. The tests check the row labels, the screen each row opens, deletion by
 * long press, and the sync that uploads books and words for the signed-in uid, reading them back
 * through FavoriteSyncClient. tearDown stops the server and clears the shared profile so no test
 * starts signed in.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.BookDao;
import com.kk.dict.cidian.provider.NewWordStore;
import com.kk.dict.user.account.AccountManager;
import com.kk.dict.user.account.AccountPrefs;
import com.kk.dict.user.account.UserProfile;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.user.favorite.FavoriteSyncClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import backend.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class FavoriteActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Started per test on a free port (0) over a fresh temporary directory, so nothing one test's
	 * sync stored is seen by another.
	 */
	private ReplacementServer server;

	@Before
	public void setUp() throws Exception {
		CatalogActivityTest.installVocabulary();
		BookDao.clearBooks(app);
		// Empties the notebook so its row counts exactly the words each test inserts.
		NewWordStore.deleteAll(app);
		server = ReplacementServer.start(0, Files.createTempDirectory("server").toFile());
		// Sends plain HTTP requests through the local server as proxy, so sync and fetch reach it
		// instead of the network.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
	}

	@After
	public void tearDown() {
		server.stop();
		// AccountManager is a singleton; without clearing the profile the next test would start
		// signed in.
		AccountManager.getInstance().setProfile(null);
	}

	/**
	 * The notebook row and the book rows show their label in the same text view id, so one helper
	 * reads both.
	 */
	private static String text(View row) {
		return ((TextView) row.findViewById(R.id.vocabulary_item_word_text_id)).getText().toString();
	}

	@Test
	public void favouritesListTheBooksOpenDeleteAndSync() throws InterruptedException {
		// a QQ user is signed in
		AccountPrefs.setAccountType(app, 1);
		// The uid is what sync is stored under; the second test leaves it unset and the sync
		// button stays gone.
		UserProfile profile = new UserProfile();
		profile.uid = "qq_reader";
		AccountManager.getInstance().setProfile(profile);
		// addBook stores the time of the call: a pause between the books keeps their order
		BookDao.addBook(app, new FavoriteInfo.BookInfo(2, 3, 1000L));
		Thread.sleep(2);
		BookDao.addBook(app, new FavoriteInfo.BookInfo(1, 1, 2000L));
		Thread.sleep(2);
		BookDao.addBook(app, new FavoriteInfo.BookInfo(3, 2, 3000L));
		// A single word, so the notebook row's label is formatted with count 1.
		NewWordStore.insert(app, new FavoriteInfo.WordInfo("学习", "xué xí", 0, 4, 500L));

		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.favorite_listview_id);
		// two headers (the notebook and the books' title), the books, the footer
		waitFor(() -> list.getAdapter().getCount() == 6);
		assertEquals(app.getString(R.string.lookup_with_my_favorite_word, 1), text(list.getAdapter().getView(0, null, list)));
		// Book rows follow the order the books were added, 2/3 then 1/1 then 3/2, each label
		// joining the book's title and name.
		assertEquals("八年级下册桃花源记", text(list.getAdapter().getView(2, null, list)));
		assertEquals("一年级上册识字1 天地人", text(list.getAdapter().getView(3, null, list)));
		assertEquals("初中中考高频成语", text(list.getAdapter().getView(4, null, list)));

		// each book opens its list; the notebook row opens the notebook
		list.getAdapter().getView(4, null, list).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(ExamGradedListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("3|初中|中考高频成语|2", next.getIntExtra("text_id", 0) + "|" + next.getStringExtra("title") + "|"
				+ next.getStringExtra("name") + "|" + next.getIntExtra("type", 0));
		// A type-1 book opens GradeWordActivity instead, with its id under the key id.
		list.getAdapter().getView(3, null, list).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GradeWordActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, next.getIntExtra("id", 0));
		list.getAdapter().getView(0, null, list).performClick();
		next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MyNewWordActivity.class.getName(), next.getComponent().getClassName());
		// The notebook screen receives all three books as parcelables.
		assertEquals(3, next.getParcelableArrayListExtra("book_infos").size());

		// a long press deletes a book after confirmation
		list.getAdapter().getView(2, null, list).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
		waitFor(() -> list.getAdapter().getCount() == 5);
		assertEquals("一年级上册识字1 天地人", text(list.getAdapter().getView(2, null, list)));
		assertEquals(2, BookDao.getBookCount(app));

		// sync uploads the books and the notebook for the account
		View sync = activity.findViewById(R.id.favorite_synchronization);
		View progress = activity.findViewById(R.id.favorite_synchronizationing);
		assertEquals(View.VISIBLE, sync.getVisibility());
		sync.performClick();
		// The progress view shows as soon as the click lands, before the upload returns.
		assertEquals(View.VISIBLE, progress.getVisibility());
		// The sync button coming back marks the end of the upload.
		waitFor(() -> sync.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, progress.getVisibility());
		assertEquals(app.getString(R.string.favorites_synchronization_success), ShadowToast.getTextOfLatestToast());
		// Reads back what the server stored for the uid: books 1 and 3 remain after book 2 was
		// deleted, sorted because the stored order is not checked.
		FavoriteInfo stored = FavoriteSyncClient.getInstance().fetchFavorites("qq_reader");
		assertEquals(Arrays.asList(1, 3), stored.books.stream().map(b -> b.bookId).sorted().collect(Collectors.toList()));
		assertEquals("学习", stored.words.get(0).word);
	}

	@Test
	public void withoutAccountNoSyncAndWithoutFavouritesTheScreenCloses() {
		AccountPrefs.setAccountType(app, 1);
		// The account type is set but the profile has no uid, so sync is not offered.
		AccountManager.getInstance().setProfile(new UserProfile());
		BookDao.addBook(app, new FavoriteInfo.BookInfo(2, 3, 1000L));
		FavoriteActivity activity = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.favorite_listview_id);
		// One book: notebook row, header, the book and the footer make 4.
		waitFor(() -> list.getAdapter().getCount() == 4);
		assertEquals(View.GONE, activity.findViewById(R.id.favorite_synchronization).getVisibility());

		// deleting the last book with an empty notebook closes the screen
		list.getAdapter().getView(2, null, list).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
		// Removing the only book while the notebook is empty finishes the activity and shows the
		// all-deleted toast.
		waitFor(activity::isFinishing);
		assertEquals(app.getString(R.string.new_word_deleteall_toast_text), ShadowToast.getTextOfLatestToast());
		// with nothing collected it does not stay open
		FavoriteActivity empty = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		// The deletion above left no books and no words, so a fresh screen finishes once loading
		// ends.
		waitFor(empty::isFinishing);
		// with favourite words but no books it stays open for the notebook
		NewWordStore.insert(app, new FavoriteInfo.WordInfo("学习", "xué xí", 0, 4, 500L));
		FavoriteActivity words = Robolectric.buildActivity(FavoriteActivity.class).setup().get();
		ListView wordList = words.findViewById(R.id.favorite_listview_id);
		// Waits until the notebook row shows count 1, then checks the screen is still open though
		// no book is stored.
		waitFor(() -> text(wordList.getAdapter().getView(0, null, wordList)).equals(app.getString(R.string.lookup_with_my_favorite_word, 1)));
		assertFalse(words.isFinishing());
	}
}
