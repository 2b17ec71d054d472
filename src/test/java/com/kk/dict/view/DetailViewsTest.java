package com.kk.dict.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.DictInfoProvider;
import com.kk.dict.cidian.provider.NewWordStore;
import com.kk.dict.user.favorite.FavoriteInfo;
import com.kk.dict.utils.AppGlobals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DetailViewsTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Lets the main looper run until the view is enabled again (the database answered). */
	private static void waitEnabled(View view) throws InterruptedException {
		for (int i = 0; i < 500 && !view.isEnabled(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("no result", view.isEnabled());
	}

	@Test
	public void favouriteToggleAddsThenRemovesTheWordFromTheNotebook() throws Exception {
		HeaderView header = new HeaderView(activity, null);
		header.setWordInfo(new FavoriteInfo.WordInfo("好", "hǎo", 6, 4, 0L));
		View favorite = header.findViewById(R.id.header_favorite);
		waitEnabled(favorite);
		assertFalse(favorite.isSelected());

		favorite.performClick();
		waitEnabled(favorite);
		assertTrue(favorite.isSelected());
		assertEquals("hǎo", NewWordStore.findByWord(activity, "好").pinyin);

		favorite.performClick();
		waitEnabled(favorite);
		assertFalse(favorite.isSelected());
		assertNull(NewWordStore.findByWord(activity, "好"));
	}

	@Test
	public void cizuFooterOffersTheCikuDownloadThenItsUpgrade() throws Exception {
		AppGlobals.appContext = activity.getApplication();
		AppGlobals.storageRoot = Files.createTempDirectory("storage").toFile().getPath() + "/kkdict_cidian/";
		FooterViewOfCizuDetail footer = new FooterViewOfCizuDetail(activity);
		TextView prompt = (TextView) footer.findViewById(R.id.footer_cizu_detail_prompt_ciku_textview_id);

		footer.refreshState(true, false);
		assertEquals(activity.getString(R.string.footer_cizu_operation_download_text), prompt.getText().toString());
		assertEquals(View.VISIBLE, footer.findViewById(R.id.footer_cizu_detail_action_ciku_download_button_id).getVisibility());

		File dict = new File(AppGlobals.storageRoot + "dict");
		dict.mkdirs();
		installVersionOneOfTwo(dict, "ciku");

		footer.refreshState(true, false);
		assertEquals(activity.getString(R.string.footer_cizu_operation_update_text), prompt.getText().toString());
		assertEquals(View.VISIBLE, footer.findViewById(R.id.footer_cizu_detail_action_ciku_update_button_id).getVisibility());
	}

	@Test
	public void wordListFooterNamesTheFullPackageOnceTheCikuPackageIsCurrent() throws Exception {
		AppGlobals.appContext = activity.getApplication();
		AppGlobals.storageRoot = Files.createTempDirectory("storage").toFile().getPath() + "/kkdict_cidian/";
		File dict = new File(AppGlobals.storageRoot + "dict");
		dict.mkdirs();
		new File(dict, "ciku.db").createNewFile();
		FooterViewOfCizu footer = new FooterViewOfCizu(activity);
		TextView prompt = (TextView) footer.findViewById(R.id.footer_cizu_prompt_textview_id);
		footer.showPrompt(true, true);
		assertEquals(activity.getString(R.string.footer_cizu_full_operation_download_text), prompt.getText().toString());

		installVersionOneOfTwo(dict, "ciku_full");
		footer.showPrompt(true, true);
		assertEquals(activity.getString(R.string.footer_cizu_full_operation_update_text), prompt.getText().toString());
	}

	/** 装上第 1 版的包，服务端登记了第 2 版 */
	private void installVersionOneOfTwo(File dict, String resName) {
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(dict, resName + ".db"), null);
		db.setVersion(1);
		db.close();
		DictInfoProvider.UpdateInfo info = new DictInfoProvider.UpdateInfo();
		info.resName = resName;
		info.versionCode = 2;
		info.localVersion = 2;
		DictInfoProvider.saveUpdateInfo(activity, info);
	}
}
