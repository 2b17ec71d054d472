package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.database.VocabularyDatabase;
import com.kk.dict.db.dict.DictDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private long expectedCrc(String info) throws Exception {
		try (InputStream in = app.getAssets().open(info)) {
			return Long.parseLong(new String(in.readAllBytes()).trim());
		}
	}

	@Test
	public void installsTheDatabasesThenGoesHomeAndShowsWhyWhenItCannot() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 存储卡上不到 64 MiB：什么也不复制，留在启动页说明原因
		ShadowStatFs.registerStats("/", 100, 10, 10);
		SplashActivity failed = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TextView reason = failed.findViewById(R.id.text_update_failed_reason);
		waitFor(() -> app.getString(R.string.splash_sdcard_full).equals(reason.getText().toString()));
		assertEquals(app.getString(R.string.splash_update_failed),
				((TextView) failed.findViewById(R.id.text_update_failed_prompt)).getText().toString());
		assertTrue(reason.isShown());
		assertNull(shadowOf(failed).getNextStartedActivity());
		assertTrue(!DictDatabase.getInstance().hasDatabaseFile());

		// 空间够了：两个库装好，校验码与 .info 相同，进首页
		ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertEquals(expectedCrc("zidian.info"), DictDatabase.getInstance().getDbFileSize());
		assertEquals(expectedCrc("vocabulary.info"), VocabularyDatabase.getInstance().getDbFileSize());
		assertTrue(Robolectric.buildActivity(HomeActivity.class, home).setup().get().findViewById(R.id.home_pager).isShown());
	}
}
