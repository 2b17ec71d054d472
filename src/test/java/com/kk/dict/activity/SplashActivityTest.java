/*
 * Tests the splash screen's database install and the guide screens' failure display. The first
 * test runs SplashActivity twice with different reported storage sizes. With too little space, the
 * splash stays up, shows a reason and starts nothing. With enough space, both databases are
 * installed with CRCs matching the numbers in their .info assets, and the splash starts
 * HomeActivity and finishes. The second test builds the two guide views directly on a plain
 * Activity, sets them updating, then feeds each a failure reason.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.database.VocabularyDatabase;
import com.kk.dict.db.dict.DictDatabase;
import com.kk.dict.view.SplashGuildView;
import com.kk.dict.view.SplashSecondView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.InputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private long expectedCrc(String info) throws Exception {
		try (InputStream in = app.getAssets().open(info)) {
			// The .info asset holds one decimal number. trim removes a trailing newline, and
			// parseLong throws if anything else is there.
			return Long.parseLong(new String(in.readAllBytes()).trim());
		}
	}

	@Test
	public void installsTheDatabasesThenGoesHomeAndShowsWhyWhenItCannot() throws Exception {
		// Storage is reported mounted in both runs, so only the free space differs between them.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 存储卡上不到 64 MiB：什么也不复制，留在启动页说明原因
		ShadowStatFs.registerStats("/", 100, 10, 10);
		SplashActivity failed = Robolectric.buildActivity(SplashActivity.class).setup().get();
		TextView reason = failed.findViewById(R.id.text_update_failed_reason);
		// The reason text is filled after setup returns, so the test waits for it.
		waitFor(() -> app.getString(R.string.splash_sdcard_full).equals(reason.getText().toString()));
		assertEquals(app.getString(R.string.splash_update_failed),
				((TextView) failed.findViewById(R.id.text_update_failed_prompt)).getText().toString());
		assertTrue(reason.isShown());
		assertNull(shadowOf(failed).getNextStartedActivity());
		// No zidian file must exist after the failed run.
		assertTrue(!DictDatabase.getInstance().hasDatabaseFile());

		// 空间够了：两个库装好，校验码与 .info 相同，进首页
		ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// peek leaves the intent in place, so getNextStartedActivity below still returns it.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		assertEquals(expectedCrc("zidian.info"), DictDatabase.getInstance().getDbFileCrc());
		assertEquals(expectedCrc("vocabulary.info"), VocabularyDatabase.getInstance().getDbFileCrc());
		// The home screen, opened with the exact intent the splash produced, must show its pager.
		assertTrue(Robolectric.buildActivity(HomeActivity.class, home).setup().get().findViewById(R.id.home_pager).isShown());
	}

	/** 两种引导版启动画面：正在更新时报来失败，换成失败的原因 */
	@Test
	public void theGuideScreensShowAFailureThatComesWhileUpdating() {
		// A plain Activity is enough as the context that hosts both views.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SplashGuildView guild = new SplashGuildView(activity);
		// Lets the guide view's delayed main-thread work run before the pager is touched.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		View pager = guild.findViewById(R.id.splash_viewpager_id);
		// Four down and up pairs at one point are dispatched as taps on the pager, all before the
		// second view's button is pressed.
		for (int i = 0; i < 4; i++) {
			long t = SystemClock.uptimeMillis();
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		}
		SplashSecondView second = new SplashSecondView(activity);
		shadowOf(Looper.getMainLooper()).idle();
		second.findViewById(R.id.splash_second_button_experience_id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, guild.findViewById(R.id.linear_updating).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.splash_second_linear_updating).getVisibility());

		// The reason is set before onUpdateResult, and the assertions below expect the result call
		// with true to show that reason.
		guild.setReasonResId(R.string.splash_sdcard_reboot);
		guild.onUpdateResult(true);
		second.setReasonResId(R.string.splash_sdcard_reboot);
		second.onUpdateResult(true);
		shadowOf(Looper.getMainLooper()).idle();
		// The updating row becomes INVISIBLE, not GONE, so it keeps its place in the layout.
		assertEquals(View.INVISIBLE, guild.findViewById(R.id.linear_updating).getVisibility());
		assertEquals(app.getString(R.string.splash_sdcard_reboot),
				((TextView) guild.findViewById(R.id.text_update_failed_reason)).getText().toString());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.splash_second_linear_updating).getVisibility());
		assertEquals(app.getString(R.string.splash_sdcard_reboot),
				((TextView) second.findViewById(R.id.splash_second_text_update_failed_reason)).getText().toString());
	}
}
