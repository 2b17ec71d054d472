/*
 * Walks the launch chain by building each screen from the intent that the previous one started, so
 * every hop runs with the real intent, and stops at HomeActivity. Network traffic goes to the
 * replacement server through the proxy properties and HTTPS tunnelling. Storage is faked as
 * mounted with plenty of free blocks so that the splash screen can copy its databases.
 * visibleTexts is public and static so other tests can list a screen's texts the same way.
 */
package com.kk.dict;

import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.kk.dict.activity.DownloadActivityTest;
import com.kk.dict.activity.HomeActivity;
import com.kk.dict.cidian.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.ReplacementServer;

/**
 * The README's start command, {@code mvn test -Dtest=StartApp} (not one of the tests: the name does not end in Test).
 * It starts the replacement server, starts the manifest's launcher activity as the launcher does, follows the screens
 * it opens through the splash (which installs the databases) to the home screen, waits for the home screen's news,
 * then writes target/start.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		ReplacementServer server = ReplacementServer.start(0, new File("target/server"));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		DownloadActivityTest.tunnelHttps(server);
		DownloadActivityTest.setNetwork(ConnectivityManager.TYPE_WIFI);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The same count is registered for total, free and available blocks on /, so any
		// free-space check sees the volume as entirely free.
		ShadowStatFs.registerStats("/", 1000000, 1000000, 1000000);
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Activity activity = null;
			// activity starts as null, which fails instanceof, so the body runs at least once with
			// the launcher intent.
			while (!(activity instanceof HomeActivity)) {
				System.out.println("start: " + intent.getComponent().getClassName());
				// The class named in the intent is loaded reflectively, hence the unchecked cast.
				// setup runs the screen through resume, so it starts the next screen as it would
				// on a device.
				activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()),
						intent).setup().get();
				Activity current = activity;
				if (!(activity instanceof HomeActivity)) {
					// peek leaves the intent queued so that getNextStartedActivity can take it on
					// the next line.
					waitFor(() -> shadowOf(current).peekNextStartedActivity() != null);
					intent = shadowOf(current).getNextStartedActivity();
				}
			}
			View news = activity.findViewById(R.id.news_list);
			waitFor(() -> news.getVisibility() == View.VISIBLE);

			View root = activity.getWindow().getDecorView();
			// The config qualifiers fix the screen size; for example, 360dp at the 2x xhdpi scale
			// is 720 pixels wide.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/start.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen: " + new File("target/start.png").getAbsolutePath());
			for (String text : visibleTexts(root)) {
				System.out.println("  " + text);
			}
		} finally {
			server.stop();
		}
	}

	/** The non-empty texts of the TextViews (and buttons) under view that show on the screen, in layout order. */
	public static List<String> visibleTexts(View view) {
		List<String> texts = new ArrayList<>();
		// A view that is not shown, or lies wholly off screen, cuts off its whole subtree.
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return texts;
		}
		// Buttons extend TextView, so their labels are included; empty texts are skipped.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// Depth-first with the parent before its children, in child index order, which
				// gives layout order.
				texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
