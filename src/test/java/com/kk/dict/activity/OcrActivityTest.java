/*
 * Drives OcrActivity from capture through crop to recognition, with native graphics so Bitmaps
 * hold real pixels that can be drawn, JPEG-encoded and decoded. The tests answer the camera and
 * crop intents themselves. photograph writes a picture of drawn text into the file behind
 * EXTRA_OUTPUT and returns the crop intent the activity then starts. crop decodes that file,
 * scales it and returns it under "data", then waits for the background work to end. MediaHost
 * connects the two: it records each file path it is given and returns a content Uri whose last
 * segment is that file's index.
 */
package com.kk.dict.activity;

import static com.kk.dict.activity.DownloadActivityTest.setNetwork;
import static com.kk.dict.activity.DownloadActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.utils.AppGlobals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrActivityTest {
	@Before
	public void setUp() throws Exception {
		// Each test gets a new temp root ending in /kkdict_cidian/, so earlier photos do not carry
		// over.
		AppGlobals.storageRoot = Files.createTempDirectory("storage").toFile().getPath() + "/kkdict_cidian/";
		new File(AppGlobals.storageRoot).mkdirs();
		setNetwork(ConnectivityManager.TYPE_WIFI);
		// Registered under MediaStore.AUTHORITY, so the app's calls to the media provider reach
		// MediaHost.
		Robolectric.setupContentProvider(MediaHost.class, MediaStore.AUTHORITY);
		// 与平台对 targetSdkVersion >= 24 的应用所做的一样：file:// Uri 离开本进程即抛 FileUriExposedException
		StrictMode.enableDeathOnFileUriExposure();
	}

	/**
	 * The media provider as far as the camera intent reaches it: for an app targeting API < 30 the
	 * platform scans a file:// EXTRA_OUTPUT and hands the camera a content:// Uri of that file.
	 */
	public static class MediaHost extends ContentProvider {
		/**
		 * Static and shared, so photograph can map a returned Uri back to its file: the position
		 * in this list is the number at the end of the Uri.
		 */
		static final List<File> files = new ArrayList<File>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			files.add(new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (files.size() - 1)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * Only call is needed. The other operations return null or 0.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	static OcrActivity open() {
		return Robolectric.buildActivity(OcrActivity.class, new Intent(RuntimeEnvironment.getApplication(), OcrActivity.class)).setup().get();
	}

	/** Answers the camera as the host does: a photo of text printed on white, written to EXTRA_OUTPUT. */
	static Intent photograph(OcrActivity activity, String text) throws Exception {
		// The capture must come first and must carry EXTRA_OUTPUT, which is read below.
		Intent capture = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// A white 800 × 400 picture with black 120 px text drawn from x = 80 on baseline y = 250.
		// An empty string leaves it blank, which the failed-recognition test relies on.
		Bitmap photo = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(120);
		canvas.drawText(text, 80, 250, paint);
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// 相机把照片写进媒体库给它的 Uri 背后的文件
		try (OutputStream out = new FileOutputStream(MediaHost.files.get(Integer.parseInt(output.getLastPathSegment())))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data, so the activity must find the photo in the file it named.
		shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null);
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		return crop;
	}

	/** Answers the crop as the host does with "return-data": the picture scaled to outputX × outputY under "data". */
	static void crop(OcrActivity activity, Intent crop) throws Exception {
		// The crop intent's data Uri is read as a plain file path.
		byte[] file = Files.readAllBytes(new File(crop.getData().getPath()).toPath());
		Bitmap picture = BitmapFactory.decodeByteArray(file, 0, file.length);
		// outputX and outputY default to 0, and createScaledBitmap throws if either is missing.
		Bitmap cropped = Bitmap.createScaledBitmap(picture, crop.getIntExtra("outputX", 0), crop.getIntExtra("outputY", 0), true);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// 初始化与识别都在后台线程，等到进度行收起
		waitFor(() -> activity.findViewById(R.id.ocr_progress_line).getVisibility() == View.GONE);
	}

	static String prompt(Activity activity) {
		TextView prompt = activity.findViewById(R.id.ocr_option_result_prompt);
		// Returns "" while the prompt is hidden, so a comparison with expected text also checks
		// that it is shown.
		return prompt.getVisibility() == View.VISIBLE ? prompt.getText().toString() : "";
	}

	/** The characters in the result grid. */
	static String chars(Activity activity) {
		ListAdapter adapter = ((GridView) activity.findViewById(R.id.ocr_result_gridview)).getAdapter();
		StringBuilder chars = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Grid items are appended with their string form; three cells read as "山水田".
			chars.append(adapter.getItem(i));
		}
		return chars.toString();
	}

	@Test
	public void photoOfPrintedCharactersFillsGridAndTapOpensPage() throws Exception {
		OcrActivity activity = open();
		activity.findViewById(R.id.ocr_capture).performClick();
		crop(activity, photograph(activity, "山水田"));

		assertEquals(View.VISIBLE, activity.findViewById(R.id.ocr_recog_result_nextdo_prompt).getVisibility());
		assertEquals("山水田", chars(activity));

		// Runs pending main-looper work so the grid has child views for getChildAt.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = activity.findViewById(R.id.ocr_result_gridview);
		View cell = grid.getChildAt(1).findViewById(R.id.ocr_recog_result_text_id);
		assertEquals("水", ((TextView) cell).getText().toString());
		cell.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
		// The id passed is the character's code point, since the char widens to the same value.
		assertEquals('水', detail.getIntExtra("id", 0));
	}

	@Test
	public void withoutNetworkTheScreenSaysSo() {
		setNetwork(-1);
		OcrActivity activity = open();
		activity.findViewById(R.id.ocr_capture).performClick();

		assertEquals(activity.getString(R.string.ocr_nonetwork_text), ShadowToast.getTextOfLatestToast());
		// Without a network, no camera is started at all.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void failedRecognitionSaysSoAndOffersAnotherPhoto() throws Exception {
		OcrActivity activity = open();
		activity.findViewById(R.id.ocr_capture).performClick();
		crop(activity, photograph(activity, ""));

		assertEquals(activity.getString(R.string.ocr_recog_failed_prompt_text), prompt(activity));
		View again = activity.findViewById(R.id.ocr_rephotograph);
		assertEquals(View.VISIBLE, again.getVisibility());
		// Retaking starts a new capture, which photograph asserts before answering it.
		again.performClick();
		Intent crop = photograph(activity, "山");
		// 裁剪程序已启动：屏幕没有退回“已取消拍照”
		assertEquals(activity.getString(R.string.ocr_recog_failed_prompt_text), prompt(activity));
		crop(activity, crop);
		assertEquals("山", chars(activity));
	}

	@Test
	public void networkLostBeforeCropSaysSoAndOffersRetry() throws Exception {
		OcrActivity activity = open();
		activity.findViewById(R.id.ocr_capture).performClick();
		Intent crop = photograph(activity, "山");
		// The network drops after the photo but before the crop result, so it is the recognition
		// step that reports no network and offers re-initialisation.
		setNetwork(-1);
		crop(activity, crop);

		assertEquals(activity.getString(R.string.ocr_nonetwork_text), prompt(activity));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ocr_reinit).getVisibility());
	}

	@Test
	public void cancelledFirstPhotoReturnsToCaptureScreen() {
		OcrActivity activity = open();
		activity.findViewById(R.id.ocr_capture).performClick();
		ShadowActivity shadow = shadowOf(activity);
		// Cancelling the very first capture brings back the capture line and keeps the result grid
		// hidden.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

		assertEquals(View.VISIBLE, activity.findViewById(R.id.ocr_capture_line).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ocr_result_gridview).getVisibility());
	}
}
