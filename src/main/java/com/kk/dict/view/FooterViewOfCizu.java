/*
 * Shows a footer under word-group search results that prompts the user to download or update one
 * of two data packages, starts that download, and tracks its progress. showPrompt picks the
 * package (downloadType 3 or 8) and the prompt state from CikuPackageState and AudioPolicy, and
 * setState then shows the matching buttons and texts. Button clicks go through startPackageAction,
 * which checks the network and then confirms, starts or foregrounds a download through
 * DownloadManager. While registered, StateReceiver turns download and unzip broadcasts for the
 * chosen package into progress and state changes, using updatable to decide whether a pause or
 * failure falls back to the update or the download prompt.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.cidian.R;
import com.kk.dict.download.DownloadManager;
import com.kk.dict.manager.audio.AudioPolicy;
import com.kk.dict.manager.ciku.CikuPackageState;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.NetworkUtils;

/**
 * Acts as the click listener for its own three buttons; onClick tells them apart by comparing the
 * clicked view with each field.
 */
public class FooterViewOfCizu extends LinearLayout implements View.OnClickListener 
{
	/**
	 * State codes run from 0 to 4 in order; setState switches on them and reports any other value
	 * through DebugUtils.failWithCode.
	 */
	private static final int STATE_HIDDEN = 0;
	private static final int STATE_IDLE = STATE_HIDDEN + 1;
	private static final int STATE_DOWNLOAD = STATE_IDLE + 1;// 提示下载
	private static final int STATE_UPDATE = STATE_DOWNLOAD + 1;// 提示更新
	private static final int STATE_DOWNLOADING = STATE_UPDATE + 1;
	private LinearLayout operateLayout;
	private TextView promptText;
	private TextView downloadingText;
	private ProgressBar progressBar;
	private Button downloadButton;
	private Button updateButton;
	private Button searchButton;
	/**
	 * String resource ids for the mobile-data confirmation message, assigned once in initViews and
	 * used for any package type other than 8.
	 */
	private int downloadTip, updateTip;
	/**
	 * True when the current prompt is an update rather than a first download; the receiver reads
	 * it to choose between STATE_UPDATE and STATE_DOWNLOAD after a pause or a failed download or
	 * unzip.
	 */
	private boolean updatable;
	/**
	 * Package type the footer is bound to: 0 until showPrompt picks 3 or 8. Broadcasts are acted
	 * on only when their type extra equals it, and every text and tip choice of the form
	 * "downloadType == 8 ?" depends on it.
	 */
	int downloadType;
	/**
	 * Must be an Activity, since initViews casts it to get the layout inflater; receiver
	 * registration, toasts and the confirm dialog also use it.
	 */
	Context context;
	private OnSearchClickListener searchListener;
	/**
	 * Null until registerReceiver runs; unregisterReceiver checks it before unregistering.
	 */
	private StateReceiver receiver;

	/**
	 * Starts GONE. It appears once setState or show is called.
	 */
	public FooterViewOfCizu(Context context)
	{
		super(context);
		this.context = context;
		this.initViews();
		setVisibility(View.GONE);
	}// public FooterViewOfCizu(Context context)

	public FooterViewOfCizu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		this.initViews();
		setVisibility(View.GONE);
	}// public FooterViewOfCizu(Context context, AttributeSet attrs)

	/*
	 * 显示提示文字
	 */
	public void showPrompt(boolean haveResults, boolean isInTopList)
	{
		// No results but in the top list is rejected as an invalid combination; the failure is
		// reported and the footer is left as it was.
		if (haveResults == false && isInTopList)
		{
			DebugUtils.failWithMessage(" params error !!!");
			return;
		}

		// Decision order: a missing package 3 yields a download prompt, an installed package 3
		// with a newer version yields an update prompt, and only otherwise, for top-list entries,
		// package 8 is checked the same way. Example: package 3 installed and current, isInTopList
		// true, package 8 not installed gives downloadType 8, updatable false and STATE_DOWNLOAD.
		if (haveResults)
		{
			// 或许有辞典包的下载提示，或许有义源包的下载提示，优先提示辞典包的下载
			
			if (CikuPackageState.getInstance().isInstalled())
			{
				// 进行更新的辞典包是否比本地的要新
				if (CikuPackageState.getInstance().needsUpgrade())
				{// 有最新版本
					downloadType = 3;// 辞典包
					promptText.setText(R.string.footer_cizu_operation_update_text);
					updatable = true;

					setState(STATE_UPDATE);// 显示提示

				}// if (CikuPackageState.getInstance().needsUpgrade())
				else
				{
					// Package 8 is offered only for entries in the top list; other results whose
					// package 3 is current have nothing to prompt.
					if (isInTopList)
					{
						if (AudioPolicy.getInstance().isInstalled())
						{// 关联了义源包(判断是否需要更新)
							if (AudioPolicy.getInstance().needsUpgrade())
							{
								downloadType = 8;// 义源包
								promptText.setText(R.string.footer_cizu_full_operation_update_text);
								updatable = true;

								setState(STATE_UPDATE);
							}// if (AudioPolicy.getInstance().needsUpgrade())
							else
							{
								// Both packages current: idle hides the prompt row but leaves the
								// footer itself visible.
								setState(STATE_IDLE);
							}
						}// if (AudioPolicy.getInstance().isInstalled())
						else
						{
							downloadType = 8;// 义源包
							promptText.setText(R.string.footer_cizu_full_operation_download_text);
							updatable = false;

							setState(STATE_DOWNLOAD);
						}
					}// if (isInTopList)
					else
					{
						setState(STATE_IDLE);
					}
				}// if (CikuPackageState.getInstance().needsUpgrade())
			}// if (CikuPackageState.getInstance().isInstalled())
			else
			{
				downloadType = 3;// 辞典包
				promptText.setText(R.string.footer_cizu_operation_download_text);
				updatable = false;
				
				setState(STATE_DOWNLOAD);
			}
		}// if(haveResults)
		else
		{
			setState(STATE_IDLE);
		}
	}// public void showPrompt()

	/*
	 * 隐藏此view
	 */
	public void hide()
	{
		// Inner child visibility is not changed, so a later show() brings back the last prompt
		// exactly as it was.
		setVisibility(View.GONE);
	}// public void hide()

	/*
	 * 显示此view
	 */
	public void show()
	{
		setVisibility(View.VISIBLE);
	}// public void show()

	public void setSearchListener(OnSearchClickListener listener)
	{
		searchListener = listener;
	}// public void setSearchListener(OnSearchClickListener listener)

	/**
	 * Each call registers a new StateReceiver with the context for the seven actions it handles,
	 * keeping only the latest one in receiver for unregisterReceiver to remove.
	 */
	public void registerReceiver()
	{
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.kk.dict.cidian.action.broadcast_download_start");
		filter.addAction("com.kk.dict.cidian.action.broadcast_download_step");
		filter.addAction("com.kk.dict.cidian.action.broadcast_download_pause");
		filter.addAction("com.kk.dict.cidian.action.broadcast_download_finished");
		filter.addAction("com.kk.dict.cidian.action.broadcast_unzip_start");
		filter.addAction("com.kk.dict.cidian.action.broadcast_unzip_step");
		filter.addAction("com.kk.dict.cidian.action.broadcast_unzip_finished");
		receiver = new StateReceiver();
		context.registerReceiver(receiver, filter);
	}// public void registerReceiver()

	public void unregisterReceiver()
	{
		if (receiver != null)
		{
			context.unregisterReceiver(receiver);
		}// if(receiver)
	}// public void unregisterReceiver()

	/**
	 * Most actions are acted on only when the background extra is false and the type extra equals
	 * downloadType; a missing background extra counts as true, so such broadcasts are ignored.
	 */
	private class StateReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{

			String action = intent.getAction();

			if (action.equals("com.kk.dict.cidian.action.broadcast_download_start"))
			{// 初始为0，开始下载
				boolean background = intent.getBooleanExtra("param_download_background", true);
				int type = intent.getIntExtra("param_download_type", 0);
				if (background == false && type == downloadType)
				{
					// A foreground download start resets the label and bar to 0 before switching
					// to the downloading layout.
					updateProgress(0);
					setState(STATE_DOWNLOADING);
				}// if(background == false && type == downloadType)

			}// if(action.equals())
			else if (action.equals("com.kk.dict.cidian.action.broadcast_download_step"))
			{// 发出下载进度的广播
				boolean background = intent.getBooleanExtra("param_download_background", true);
				int type = intent.getIntExtra("param_download_type", 0);
				if (background == false && type == downloadType)
				{
					int step = intent.getIntExtra("param_download_step", 0);
					// AppHelper converts the raw step for this package type into the value shown;
					// the same bar and label are reused for the unzip phase through
					// getUnzipProgress.
					int progress = AppHelper.getDownloadProgress(downloadType, step);
					updateProgress(progress);
					setState(STATE_DOWNLOADING);
				}// if(background == false && type == downloadType)

			}// if(action.equals())
			else if (action.equals("com.kk.dict.cidian.action.broadcast_download_finished"))
			{// 下载进入完毕阶段的广播
				boolean background = intent.getBooleanExtra("param_download_background", true);
				int type = intent.getIntExtra("param_download_type", 0);
				if (background == false && type == downloadType)
				{
					// On success the footer stays in STATE_DOWNLOADING at the final download
					// progress; only unzip_finished, a pause or a failure moves it out. On failure
					// the prompt returns as an update or a download according to updatable.
					if (intent.getBooleanExtra("param_download_result", false))
					{
						int progress = AppHelper.getDownloadProgress(downloadType, 100);
						updateProgress(progress);
						setState(STATE_DOWNLOADING);
					}// if（param_download_result）
					else
					{
						if (updatable)
						{
							updateProgress(0);
							setState(STATE_UPDATE);
						}// if(updatable)
						else
						{
							updateProgress(0);
							setState(STATE_DOWNLOAD);
						}// if(updatable)
					}// if（param_download_result）
				}// if(background == false && type == downloadType)
			}// if(action.equals())
			else if (action.equals("com.kk.dict.cidian.action.broadcast_download_pause"))
			{// 下载暂停的广播
				boolean background = intent.getBooleanExtra("param_download_background", true);
				int type = intent.getIntExtra("param_download_type", 0);
				if (background == false && type == downloadType)
				{
					// A pause clears the progress and shows the prompt that started the download
					// again, update or download according to updatable.
					if (updatable)
					{
						updateProgress(0);
						setState(STATE_UPDATE);
					}// if(updatable)
					else
					{
						updateProgress(0);
						setState(STATE_DOWNLOAD);
					}// if(updatable)
				}// if(background == false && type == downloadType)
			}// if(action.equals())
			else if (action.equals("com.kk.dict.cidian.action.broadcast_unzip_start"))
			{// 初始为0，开始解压
				boolean background = intent.getBooleanExtra("param_unzip_background", true);
				int type = intent.getIntExtra("param_unzip_type", 0);
				if (background == false && type == downloadType)
				{
					int progress = AppHelper.getUnzipProgress(downloadType, 0);
					updateProgress(progress);
					setState(STATE_DOWNLOADING);
				}// if(background == false && type == downloadType)

			}// if(action.equals())
			else if (action.equals("com.kk.dict.cidian.action.broadcast_unzip_step"))
			{// 发出解压进度的广播
				boolean background = intent.getBooleanExtra("param_unzip_background", true);
				int type = intent.getIntExtra("param_unzip_type", 0);
				if (background == false && type == downloadType)
				{
					int step = intent.getIntExtra("param_unzip_step", 0);
					int progress = AppHelper.getUnzipProgress(downloadType, step);
					updateProgress(progress);
					setState(STATE_DOWNLOADING);
				}// if(background == false && type == downloadType)

			}// if(action.equals())
			else if (action.equals("com.kk.dict.cidian.action.broadcast_unzip_finished"))
			{// 解压完毕的广播
				// Unlike the other actions, no background flag is read here, so a finished unzip
				// of this type updates the footer even when the earlier steps were ignored as
				// background.
				int type = intent.getIntExtra("param_unzip_type", 0);
				if (type == downloadType)
				{
					if (intent.getBooleanExtra("param_unzip_result", false))
					{
						int progress = AppHelper.getUnzipProgress(downloadType, 100);
						updateProgress(progress);
						// Success ends in STATE_IDLE, which hides the progress row again, so the
						// final progress set just before is not left on screen.
						setState(STATE_IDLE);
					}// if（param_unzip_result）
					else
					{
						if (updatable)
						{
							updateProgress(0);
							setState(STATE_UPDATE);
						}// if(updatable)
						else
						{
							updateProgress(0);
							setState(STATE_DOWNLOAD);
						}// if(updatable)
					}// if（param_unzip_result）
				}
			}// if(action.equals())
		}// public void onReceive(Context context, Intent intent)
	}// private class StateReceiver extends BroadcastReceiver

	private void initViews()
	{
		// Inflating with this view as root attaches footer_cizu to it and returns this view, which
		// is why the result can be cast to LinearLayout and searched for the children.
		LayoutInflater factory = ((Activity) context).getLayoutInflater();
		LinearLayout layout = (LinearLayout) factory.inflate(R.layout.footer_cizu, this);
		operateLayout = (LinearLayout) layout.findViewById(R.id.footer_cizu_prompt_operate_linearlayout_id);
		promptText = (TextView) layout.findViewById(R.id.footer_cizu_prompt_textview_id);
		downloadingText = (TextView) layout.findViewById(R.id.footer_cizu_action_downloading_button_id);
		progressBar = (ProgressBar) layout.findViewById(R.id.footer_cizu_download_step_progressbar_id);
		downloadButton = (Button) layout.findViewById(R.id.footer_cizu_action_download_button_id);
		updateButton = (Button) layout.findViewById(R.id.footer_cizu_action_update_button_id);
		searchButton = (Button) layout.findViewById(R.id.footer_cizu_baidu_search_button_id);
		downloadButton.setOnClickListener(this);
		updateButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		// These messages are shown only in the mobile-data confirmation dialog, for the ciku
		// package; onClick names the full package (downloadType 8) itself.
		downloadTip = R.string.mobiledata_download_ciku_package;
		updateTip = R.string.mobiledata_upgrade_ciku_package;
	}// private void initViews()

	/**
	 * Mobile data is checked before general availability, so on a mobile connection nothing new
	 * starts without the confirm dialog, whose message is tip. In either network case, a package
	 * already downloading is moved to the foreground with a toast instead of being started again.
	 * On other connections the download starts directly when AppHelper.canDownload allows it; with
	 * no network only a toast is shown.
	 */
	private void startPackageAction(int tip)
	{
		if (NetworkUtils.isMobileNetwork(context))
		{// 使用移动数据时先确认
			if (DownloadManager.isDownloading(downloadType))
			{
				DownloadManager.moveToForeground(downloadType);
				Toast.makeText(context, R.string.package_downloading, Toast.LENGTH_SHORT).show();
			}// if(DownloadManager.isDownloading(downloadType))
			else
			{
				ConfirmDialog dialog = new ConfirmDialog(context);
				dialog.setMessage(tip);
				dialog.setNegativeText(R.string.no);
				dialog.setPositiveText(R.string.yes);
				ConfirmDialogYesListener yes = new ConfirmDialogYesListener(this, dialog);
				dialog.setPositiveListener(yes);
				ConfirmDialogNoListener no = new ConfirmDialogNoListener(this, dialog);
				dialog.setNegativeListener(no);
				dialog.show();
			}// if(DownloadManager.isDownloading(downloadType))

		}// if(NetworkUtils.isMobileNetwork())
		else if (NetworkUtils.isNetworkAvailable(context))
		{
			if (DownloadManager.isDownloading(downloadType))
			{
				DownloadManager.moveToForeground(downloadType);
				Toast.makeText(context, R.string.package_downloading, Toast.LENGTH_SHORT).show();
			}// if(DownloadManager.isDownloading(downloadType))
			else
			{
				if (AppHelper.canDownload(context, downloadType))
				{
					DownloadManager.startDownload(context, downloadType, false);
					Toast.makeText(context, R.string.package_download_start, Toast.LENGTH_SHORT).show();
				}// if
			}// if(DownloadManager.isDownloading(downloadType))
		}// if(NetworkUtils.isNetworkAvailable())
		else
		{// 没有网络
			Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
		}// if(NetworkUtils.isMobileNetwork())
	}// private void startPackageAction()

	private void updateProgress(int progress)
	{
		String text;
		// Negative progress clears the label but is still passed to the bar. Example: 42 gives the
		// label "42%", while -1 gives an empty label.
		if (progress >= 0)
		{
			StringBuilder builder = new StringBuilder();
			builder.append(progress);
			builder.append('%');
			text = builder.toString();
		}// if(progress >= 0)
		else
		{
			text = "";
		}// if(progress >= 0)
		downloadingText.setText(text);
		progressBar.setProgress(progress);
	}// private void updateProgress(int progress)

	/**
	 * Every state, including STATE_HIDDEN, makes the footer itself visible. Only hide() sets it to
	 * GONE. The prompt text is replaced here with the text of downloadType's package (8 is the full
	 * package), which overrides any text set before the call.
	 */
	private void setState(int state)
	{
		setVisibility(View.VISIBLE);

		switch (state)
		{
		case STATE_HIDDEN:
		{
			operateLayout.setVisibility(View.GONE);
			promptText.setVisibility(View.GONE);
			promptText.setText("");
			downloadButton.setVisibility(View.GONE);
			updateButton.setVisibility(View.GONE);
			downloadingText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
			break;
		// Idle lays out exactly like STATE_HIDDEN: every prompt part gone and the prompt text
		// cleared.
		case STATE_IDLE:
		{
			operateLayout.setVisibility(View.GONE);
			promptText.setVisibility(View.GONE);
			promptText.setText("");
			downloadButton.setVisibility(View.GONE);
			updateButton.setVisibility(View.GONE);
			downloadingText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
			break;
		case STATE_DOWNLOAD:
		{
			operateLayout.setVisibility(View.VISIBLE);
			promptText.setVisibility(View.VISIBLE);
			promptText.setText(downloadType == 8 ? R.string.footer_cizu_full_operation_download_text : R.string.footer_cizu_operation_download_text);
			downloadButton.setVisibility(View.VISIBLE);
			updateButton.setVisibility(View.GONE);
			downloadingText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
			break;
		case STATE_UPDATE:
		{
			operateLayout.setVisibility(View.VISIBLE);
			promptText.setVisibility(View.VISIBLE);
			promptText.setText(downloadType == 8 ? R.string.footer_cizu_full_operation_update_text : R.string.footer_cizu_operation_update_text);
			downloadButton.setVisibility(View.GONE);
			updateButton.setVisibility(View.VISIBLE);
			downloadingText.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
			break;
		// Both action buttons are hidden while downloading, so no second request can be started
		// from this footer until a pause, failure or finish changes the state.
		case STATE_DOWNLOADING:
		{
			operateLayout.setVisibility(View.VISIBLE);
			promptText.setVisibility(View.VISIBLE);
			promptText.setText(downloadType == 8 ? R.string.footer_cizu_full_operation_text_downloading : R.string.footer_cizu_operation_text_downloading);
			downloadButton.setVisibility(View.GONE);
			updateButton.setVisibility(View.GONE);
			downloadingText.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		}
			break;
		default:
		{
			DebugUtils.failWithCode(state);
		}
			break;
		}// switch (state)
	}// private void setState(int state)

	@Override
	public void onClick(View v)
	{
		// Package 8 uses its own full-package mobile-data messages; any other type uses the tips
		// set in initViews.
		if (v.equals(updateButton))
		{
			startPackageAction(downloadType == 8 ? R.string.mobiledata_upgrade_ciku_full_package : updateTip);
		}// if(v.equals(updateButton))
		else if (v.equals(downloadButton))
		{
			startPackageAction(downloadType == 8 ? R.string.mobiledata_download_ciku_full_package : downloadTip);
		}// if(v.equals(downloadButton))
		else if (v.equals(searchButton))
		{
			// setSearchListener must have been called before the search button is clicked, because
			// the listener is invoked without a null check.
			searchListener.onSearchClick();
		}// if(v.equals(searchButton))
	}// public void onClick(View v)

	// 点击回调的接口
	public interface OnSearchClickListener
	{
		/**
		 * Called from onClick, on the UI thread, when the search button is pressed.
		 */
		public void onSearchClick();
	}// public interface OnSearchClickListener
}
