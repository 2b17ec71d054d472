/*
 * Photographs text, crops it, and recognises the Chinese characters in it with the HCI cloud OCR
 * helpers, showing each kept character as a tappable grid cell that opens DetailActivity. Engine
 * set-up runs in InitTask from onCreate while the user may already be taking the photo. The flags
 * initializing, engineReady and cropped, plus pendingIntent, let whichever finishes last, the init
 * task or the crop result, start RecognizeTask. onActivityResult chains capture to crop to
 * recognition, and showState maps each of the nine states to the visibility of the prompts,
 * buttons, grid and preview.
 */
package com.kk.dict.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.cidian.R;
import com.kk.dict.hci.HciCloudOcrHelper;
import com.kk.dict.hci.HciCloudSysHelper;
import com.kk.dict.hci.HciConst;
import com.kk.dict.analytics.EventLogger;
import com.kk.dict.utils.AppGlobals;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.NetworkUtils;
import com.sinovoice.hcicloudsdk.common.ocr.OcrConfig;
import com.sinovoice.hcicloudsdk.common.ocr.OcrRecogResult;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OcrActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Request codes tell camera and crop results apart in onActivityResult; any other code goes to
	 * DebugUtils.failWithCode.
	 */
	private static final int REQUEST_CAPTURE = 1;
	private static final int REQUEST_CROP = 2;
	
	private static final String IMAGE_DIR_SUFFIX = "/image/";

	/**
	 * UI states passed to showState; every case rewrites the visibility of the same eight views,
	 * so the previous state leaves nothing showing.
	 */
	private static final int STATE_RESET = 1;
	private static final int STATE_INITING = 2;
	private static final int STATE_INIT_FAILED = 3;
	private static final int STATE_CAPTURE_STARTING = 4;
	private static final int STATE_CAPTURE_CANCEL = 5;
	private static final int STATE_RECOGNIZING = 6;
	private static final int STATE_RECOG_FAILED = 7;
	private static final int STATE_RESULT = 8;
	private static final int STATE_NO_NETWORK = 9;

	private OcrConfig ocrConfig;
	private HciCloudOcrHelper hciOcrHelper;
	private HciCloudSysHelper hciSysHelper;

	/**
	 * initializing is true while an InitTask runs, engineReady holds its outcome, and cropped
	 * records that a crop result arrived since the last startCapture, which tells InitTask whether
	 * to go on to recognition or report failure.
	 */
	private boolean initializing;
    private boolean engineReady;
    private boolean cropped;
	
	/**
	 * The camera writes the full photo here; startCapture deletes the previous file before naming
	 * a new one.
	 */
	private File imageFile;
	private Bitmap capturedBitmap;

	/**
	 * Holds a crop result that arrived while the engine was still initializing, so
	 * handleInitResult can replay it.
	 */
	private Intent pendingIntent;

	/**
	 * Backs ResultAdapter; it is only changed on the main thread.
	 */
	private List<String> resultChars;
	
	private ResultAdapter resultAdapter;
	private String imageDir;
	
	private GridView resultGrid;
	private View progressLine;
	private View captureLine;

	private TextView rephotographButton, reinitButton, captureButton;
	private TextView optionPrompt, nextDoPrompt;
	private TextView progressDetail;
	private ImageView previewImage;
	private Button backButton;
	
	/**
	 * Decides whether a cancelled capture shows STATE_CAPTURE_CANCEL with the rephotograph button,
	 * or goes back to the STATE_RESET start screen.
	 */
	private boolean rephotographing;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The camera and crop apps are handed file:// Uris, which from API 24 StrictMode rejects
		// with FileUriExposedException: the camera crashed the app, or the crop never started.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		// File.mkdir creates only the last directory, so the storage root must already exist for
		// the image folder to be made.
		imageDir = AppGlobals.storageRoot + IMAGE_DIR_SUFFIX;

		File file = new File(imageDir);
		if (!file.exists())
		{
			file.mkdir();
		}
		setContentView(R.layout.ocr);
		previewImage = (ImageView) findViewById(R.id.ocr_iamge);
		resultGrid = (GridView) findViewById(R.id.ocr_result_gridview);
		rephotographButton = (TextView) findViewById(R.id.ocr_rephotograph);
		reinitButton = (TextView) findViewById(R.id.ocr_reinit);
		nextDoPrompt = (TextView) findViewById(R.id.ocr_recog_result_nextdo_prompt);
		optionPrompt = (TextView) findViewById(R.id.ocr_option_result_prompt);
		progressDetail = (TextView) findViewById(R.id.ocr_progress_detail);
		progressLine = findViewById(R.id.ocr_progress_line);
		captureLine = findViewById(R.id.ocr_capture_line);
		captureButton = (TextView) findViewById(R.id.ocr_capture);
		backButton = (Button) findViewById(R.id.button_title);

		resultChars = new ArrayList<String>();

		resultAdapter = new ResultAdapter();
		resultGrid.setAdapter(resultAdapter);
		
		backButton.setOnClickListener(this);
		rephotographButton.setOnClickListener(this);
		reinitButton.setOnClickListener(this);
		captureButton.setOnClickListener(this);
		
		// initializing can be set after the task starts because onPostExecute runs on the main
		// thread, which cannot happen before onCreate returns.
		startInitTask();
		showState(STATE_RESET);
		initializing = true;
	}

	@SuppressLint("NewApi")
	private void startInitTask()
	{
		InitTask initTask = new InitTask();
		// From API 11 on, executeOnExecutor puts the task on the thread pool instead of the
		// default serial executor, so it does not wait behind other AsyncTasks.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) 
		{
			initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} 
		else 
		{
			initTask.execute();
		}
	}

	/**
	 * 引擎初始化
	 */
	private boolean initEngines()
	{
		// A return code of 0 means success. If only one of the two inits succeeds, that one is
		// released, so the pair ends up fully started or fully released. For example, sys 0 and
		// OCR non-zero releases the sys helper and returns false.
		ocrConfig = new OcrConfig();
		ocrConfig.parseStringConfig(HciConst.getRecogConfig());

		hciSysHelper = HciCloudSysHelper.getInstance();
		hciOcrHelper = HciCloudOcrHelper.getInstance();
		
		// 初始化 HciCloudSys
		int sysResultCode = hciSysHelper.init(getApplicationContext());
		
		// 初始化 OCR
		int ocrResultCode = hciOcrHelper.init(getApplicationContext());
		
		if ((sysResultCode != 0)
				|| (ocrResultCode != 0))
		{
			// 初始化失败
			if (sysResultCode == 0) 
			{
				// 反初始化 HciCloudSys 
				hciSysHelper.release();
			}

			if (ocrResultCode == 0)
			{
				// 反初始化 OCR
				hciOcrHelper.release();
			}

			return false;
		}
		
		return true;
	}

	private void startCapture()
	{
		// Cleared so that an InitTask finishing later does not treat an earlier crop as the
		// current one.
		cropped = false;
		if (imageFile != null && imageFile.exists())
		{
			imageFile.delete();
		}

		// Named by a millisecond timestamp, so each capture gets a fresh file in imageDir.
		imageFile = new File(imageDir, Long.toString(System.currentTimeMillis()));
		Uri imageUri = Uri.fromFile(imageFile);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		try {
			startActivityForResult(intent, REQUEST_CAPTURE);
		}
		catch (ActivityNotFoundException e) {
			Toast.makeText(this, R.string.no_component_prompt, Toast.LENGTH_SHORT).show();
			// Frame 0 of a new Throwable is this method itself, so the log records this method's
			// file and line as the error location.
			StackTraceElement ste = new Throwable().getStackTrace()[0];
			EventLogger.logError(ste.getFileName() + ":" + ste.getLineNumber(), e.toString());
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Any non-OK result means the user backed out of the camera or the crop; the fallback
		// state depends on whether this was a rephotograph.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode)
			{
				case REQUEST_CAPTURE:
					try {
						// The crop is asked to return a 400x200 image inline in the result's
						// "data" extra, which is what recognizeImage reads. If no app handles the
						// action, the exception falls back to the same cancel or reset as a
						// backed-out capture.
						Intent cropIntent = new Intent("com.android.camera.action.CROP");
						cropIntent.setDataAndType(Uri.fromFile(imageFile), "image/*");
						cropIntent.putExtra("crop", "true");
						cropIntent.putExtra("outputX", 400);
						cropIntent.putExtra("outputY", 200);
						cropIntent.putExtra("return-data", true);
						cropIntent.putExtra("noFaceDetection", false);
						startActivityForResult(cropIntent, REQUEST_CROP);
					}
					catch (Exception e) {
						if (rephotographing) {
							showState(STATE_CAPTURE_CANCEL);
						}
						else {
							showState(STATE_RESET);
						}
					}
					break;
				case REQUEST_CROP:
					// A null result counts as a cancel. While init is still running, the result is
					// kept in pendingIntent. With the engine ready, recognition starts if there is
					// a network, else the no-network state shows. After a failed init, the failure
					// state shows.
					cropped = true;
					if (data == null) {
						showState(STATE_CAPTURE_CANCEL);
					}
					else {
						if (initializing) {
							pendingIntent = data;
							showState(STATE_INITING);
						}
						else {
							if (engineReady) { 
								if (NetworkUtils.isNetworkAvailable(this)) {
									startRecognition(data);
									showState(STATE_RECOGNIZING);
								}
								else {
									showState(STATE_NO_NETWORK);
								}
							}
							else {
								showState(STATE_INIT_FAILED);
							}
						}
					}
					break;
				default:
					DebugUtils.failWithCode(requestCode);
					break;
			}
		}
		else
		{
			if (rephotographing) 
			{
				showState(STATE_CAPTURE_CANCEL);
			}
			else 
			{
				showState(STATE_RESET);
			}
		}
	}

	/**
	 * 识别
	 */
	@SuppressLint("NewApi")
	private void startRecognition(Intent data)
	{
		// Uses the same executor choice as startInitTask.
		RecognizeTask recognizeTask = new RecognizeTask(data);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) 
		{
			recognizeTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		else 
		{
			recognizeTask.execute();
		}
	}
	
	private boolean recognizeImage(Intent data) 
	{
		// Runs on the worker thread. It returns true only if the extras hold a bitmap, ocrRecog
		// succeeds with non-empty text, and at least one character survives the filter. Any
		// exception yields false.
		boolean valid = false;
		Bundle extras = data.getExtras();

		try 
		{
			if (extras != null) 
			{
				// The bitmap comes from the crop's return-data extra, not from imageFile.
				capturedBitmap = extras.getParcelable("data");
				// This runs on the worker thread; touching the view here threw and failed the recognition.
				runOnUiThread(() -> previewImage.setImageBitmap(capturedBitmap));
				OcrRecogResult recogResult = new OcrRecogResult();
				boolean result = hciOcrHelper.ocrRecog(capturedBitmap, recogResult);
				String text = recogResult.getResultText();
				if (result && !TextUtils.isEmpty(text)) 
				{
					int sum = 0, ch;
					// Filled here on the worker thread; the grid's list changes on the main thread.
					List<String> chars = new ArrayList<String>();
					int len = text.length();
					// sum always ends equal to chars.size().
					for (int i = 0; i < len; i++) 
					{
						// Text is walked one UTF-16 unit at a time, so a character outside the BMP
						// splits into surrogates (0xD800 and up), which the range test drops.
						String term = text.substring(i, i + 1);
						// Kept are U+3007, U+3400–U+4DB5 and U+4E00–U+9FA5. For example, "A"
						// (0x41) is below 0x3007 and is skipped, "中" (0x4E2D) is kept, and the
						// full-width comma 0xFF0C is above 0x9FA5 and is skipped.
						ch = term.charAt(0);
						// 只保留汉字
						if (TextUtils.isEmpty(term) || ch < 0x3007 || (ch > 0x3007 && ch < 0x3400) || (ch > 0x4db5 && ch < 0x4e00) || ch > 0x9fa5) 
						{
							continue;
						}
						chars.add(term);
						sum++;
					}
					// The list is replaced even when chars is empty, so recognised text with no
					// kept characters clears the previous result.
					runOnUiThread(() -> { resultChars.clear(); resultChars.addAll(chars); resultAdapter.notifyDataSetChanged(); });
					if (sum > 0)
					{
						valid = true;
					}
				}
			}
		}
		catch (Exception e)
		{
		}

		return valid;
	}

	@Override
	protected void onResume()
	{
		// The status bar style is set before the base resume runs, and every resume logs an
		// analytics event.
		super.setStatusBarDark(false);
		super.onResume();
		EventLogger.logEvent(OcrActivity.this, "ocr_resume");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		// The helpers are non-null once initEngines has run, and the bitmap is recycled before the
		// base teardown.
		if (hciSysHelper != null)
		{
			hciSysHelper.release();
		}

		if (hciOcrHelper != null)
		{
			hciOcrHelper.release();
		}
		
		if (capturedBitmap != null)
		{
			capturedBitmap.recycle();
		}

		super.onDestroy();
	}

	public void onClick(View v)
	{
		// Rephotographing needs a network. The camera is launched first, then the old characters
		// and bitmap are dropped and the preview shows the default image.
		if (v.equals(rephotographButton))
		{
			if (NetworkUtils.isNetworkAvailable(this)) 
			{
				rephotographing = true;
				startCapture();
				resultChars.clear();
				resultAdapter.notifyDataSetChanged();
				if (capturedBitmap != null)
				{
					capturedBitmap.recycle();
				}
				previewImage.setImageResource(R.drawable.ocr_result_default_image);
			}
			else 
			{
				showState(STATE_NO_NETWORK);
			}
		}
		else if (v.equals(captureButton))
		{
			if (NetworkUtils.isNetworkAvailable(this)) 
			{
				startCapture();
			}
			else
			{
				Toast.makeText(this, R.string.ocr_nonetwork_text, Toast.LENGTH_SHORT).show();
			}
		}
		else if (v.equals(reinitButton))
		{
			// This button starts a capture when the engine is ready. Otherwise it restarts init,
			// but only if no InitTask is already running, so repeated taps start at most one.
			if (NetworkUtils.isNetworkAvailable(this)) 
			{
				if (engineReady)
				{
					startCapture();
				}
				else if (!initializing)
				{
					showState(STATE_INITING);
					startInitTask();
					initializing = true;
				}
			}
			else
			{
				showState(STATE_NO_NETWORK);
			}
		}
		else if (v.equals(backButton))
		{
			finish();
		}
	}

	private void showState(int state)
	{
		switch (state)
		{
			// RESET is the only state that shows captureLine. handleInitResult reads that
			// visibility to tell whether the user has left the start screen.
			case STATE_RESET:
				progressLine.setVisibility(View.GONE);
				progressDetail.setText("");
				
				optionPrompt.setVisibility(View.GONE);
				optionPrompt.setText("");
				nextDoPrompt.setVisibility(View.GONE);
				reinitButton.setVisibility(View.GONE);
				rephotographButton.setVisibility(View.GONE);
				resultGrid.setVisibility(View.GONE);
				previewImage.setVisibility(View.GONE);
				captureLine.setVisibility(View.VISIBLE);
				break;

			// The reinit button stays visible while initializing.
			case STATE_INITING:
				progressLine.setVisibility(View.VISIBLE);
				progressDetail.setText(R.string.ocr_initing_text);
				
				optionPrompt.setVisibility(View.GONE);
				optionPrompt.setText("");
				nextDoPrompt.setVisibility(View.GONE);
				reinitButton.setVisibility(View.VISIBLE);
				rephotographButton.setVisibility(View.GONE);
				resultGrid.setVisibility(View.VISIBLE);
				previewImage.setVisibility(View.VISIBLE);
				captureLine.setVisibility(View.GONE);
				break;

			case STATE_INIT_FAILED:
				progressLine.setVisibility(View.GONE);
				
				optionPrompt.setVisibility(View.VISIBLE);
				optionPrompt.setText(R.string.ocr_init_failed_prompt_text);
				nextDoPrompt.setVisibility(View.GONE);
				reinitButton.setVisibility(View.VISIBLE);
				rephotographButton.setVisibility(View.GONE);
				resultGrid.setVisibility(View.VISIBLE);
				previewImage.setVisibility(View.VISIBLE);
				captureLine.setVisibility(View.GONE);
				break;
				
			case STATE_CAPTURE_STARTING:
				progressLine.setVisibility(View.GONE);
								
				optionPrompt.setVisibility(View.VISIBLE);
				optionPrompt.setText(R.string.ocr_capture_starting_prompt_text);
				nextDoPrompt.setVisibility(View.GONE);
				reinitButton.setVisibility(View.GONE);
				rephotographButton.setVisibility(View.VISIBLE);
				resultGrid.setVisibility(View.VISIBLE);
				previewImage.setVisibility(View.VISIBLE);
				captureLine.setVisibility(View.GONE);
				break;
				
			case STATE_CAPTURE_CANCEL:
				progressLine.setVisibility(View.GONE);
				
				optionPrompt.setVisibility(View.VISIBLE);
				optionPrompt.setText(R.string.ocr_capture_cancel_prompt_text);
				nextDoPrompt.setVisibility(View.GONE);
				reinitButton.setVisibility(View.GONE);
				rephotographButton.setVisibility(View.VISIBLE);
				resultGrid.setVisibility(View.VISIBLE);
				previewImage.setVisibility(View.VISIBLE);
				captureLine.setVisibility(View.GONE);
				break;

			case STATE_RECOGNIZING:
				progressLine.setVisibility(View.VISIBLE);
				progressDetail.setText(R.string.ocr_progress_detail_recoging_text);
				
				optionPrompt.setVisibility(View.GONE);
				optionPrompt.setText("");
				nextDoPrompt.setVisibility(View.GONE);
				reinitButton.setVisibility(View.GONE);
				rephotographButton.setVisibility(View.GONE);
				resultGrid.setVisibility(View.VISIBLE);
				previewImage.setVisibility(View.VISIBLE);
				captureLine.setVisibility(View.GONE);
				break;

			case STATE_RECOG_FAILED:
				progressLine.setVisibility(View.GONE);
				
				optionPrompt.setVisibility(View.VISIBLE);
				optionPrompt.setText(R.string.ocr_recog_failed_prompt_text);
				nextDoPrompt.setVisibility(View.GONE);
				reinitButton.setVisibility(View.GONE);
				rephotographButton.setVisibility(View.VISIBLE);
				resultGrid.setVisibility(View.VISIBLE);
				previewImage.setVisibility(View.VISIBLE);
				captureLine.setVisibility(View.GONE);
				break;

			case STATE_RESULT:
				progressLine.setVisibility(View.GONE);
				
				optionPrompt.setVisibility(View.GONE);
				optionPrompt.setText("");
				nextDoPrompt.setVisibility(View.VISIBLE);
				reinitButton.setVisibility(View.GONE);
				rephotographButton.setVisibility(View.VISIBLE);
				resultGrid.setVisibility(View.VISIBLE);
				previewImage.setVisibility(View.VISIBLE);
				captureLine.setVisibility(View.GONE);
				break;
				
			case STATE_NO_NETWORK:
				progressLine.setVisibility(View.GONE);
				
				optionPrompt.setVisibility(View.VISIBLE);
				optionPrompt.setText(R.string.ocr_nonetwork_text);
				nextDoPrompt.setVisibility(View.GONE);
				reinitButton.setVisibility(View.VISIBLE);
				resultGrid.setVisibility(View.VISIBLE);
				rephotographButton.setVisibility(View.GONE);
				previewImage.setVisibility(View.VISIBLE);
				captureLine.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * 初始化处理
	 *
	 */
	private class InitTask extends AsyncTask<Object, Object, Boolean>
	{
		@Override
		protected Boolean doInBackground(Object... params)
		{
			return initInBackground(params);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			handleInitResult(result);
		}

		/**
		 * It clears initializing first, so any later crop result takes the direct path in
		 * onActivityResult.
		 */
		protected void handleInitResult(Boolean result)
		{
			super.onPostExecute(result);
			
			initializing = false;

			if (result)
			{
				// 引擎初始化成功
				engineReady = true;
				// If the start screen is still showing, nothing visible changes, and engineReady
				// alone lets the next crop recognise. For example, a crop arrives mid-init and is
				// stored with STATE_INITING shown; on success cropped is true, so with a network
				// the stored intent is recognised.
				if (captureLine.getVisibility() != View.VISIBLE) 
				{
					showState(STATE_CAPTURE_STARTING);
					if (cropped) 
					{
						if (NetworkUtils.isNetworkAvailable(OcrActivity.this)) 
						{
							if (pendingIntent != null) 
							{
								startRecognition(pendingIntent);
								showState(STATE_RECOGNIZING);
							}
						}
						else 
						{
							showState(STATE_NO_NETWORK);
						}
					}
				}
			}
			else 
			{
				engineReady = false;
				// The failure is shown only if a crop already arrived. Otherwise it shows once the
				// next crop result finds engineReady false.
				if (captureLine.getVisibility() != View.VISIBLE) 
				{
					if (cropped)
					{
						showState(STATE_INIT_FAILED);
					}
				}
			}
		}

		protected Boolean initInBackground(Object... params)
		{
			return initEngines();
		}
	}

	/**
	 * 结果显示
	 *
	 */
	private class RecognizeTask extends AsyncTask<Object, Object, Boolean> 
	{
	    /**
	     * The crop result whose "data" bitmap recognizeImage will read.
	     */
	    private Intent intent;
	    
		@Override
		protected Boolean doInBackground(Object... params)
		{
			return recognizeInBackground(params);
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			handleRecogResult(result);
		}

		public RecognizeTask(Intent data)
		{
			intent = data;
		}

		protected Boolean recognizeInBackground(Object... params)
		{
			return recognizeImage(intent);
		}

		/**
		 * Success shows the result state and refreshes the grid; false, including any exception in
		 * recognizeImage, shows the failure state.
		 */
		protected void handleRecogResult(Boolean result)
		{
			super.onPostExecute(result);
			if (result)
			{
				showState(STATE_RESULT);
				resultAdapter.notifyDataSetChanged();
			}
			else
			{
				showState(STATE_RECOG_FAILED);
			}
		}
	}

	/**
	 * Grid over resultChars. Each cell's TextView carries its character as a tag, so this one
	 * listener serves every cell.
	 */
	private class ResultAdapter extends BaseAdapter implements View.OnClickListener
	{
		@Override
		public int getCount()
		{
			return resultChars.size();
		}

		@Override
		public Object getItem(int position)
		{
			return resultChars.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Recycled convertViews are reused, so the tag, text and listener are set again on
			// every call to overwrite the old cell's values.
			LayoutInflater recogResultImageLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			if (convertView == null)
			{
				convertView = recogResultImageLayoutInflater.inflate(R.layout.ocr_recog_result_gridview_item, parent, false);
			}

			TextView text = (TextView) convertView.findViewById(R.id.ocr_recog_result_text_id);
			text.setOnClickListener(this);
			
			String term = resultChars.get(position);
			text.setTag(term);
			text.setText(term);
			
			return convertView;
		}

		/**
		 * The tapped character is turned into a word id by AppHelper.getWordId and passed to
		 * DetailActivity as the "id" extra.
		 */
		public void onClick(View v)
		{
			String term = (String) v.getTag();
			Intent intent = new Intent(OcrActivity.this, DetailActivity.class);
			intent.putExtra("id", AppHelper.getWordId(term));
			startActivity(intent);
		}
	}
}
