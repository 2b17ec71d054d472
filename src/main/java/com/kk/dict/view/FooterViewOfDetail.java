/*
 * Inflates footer_detail and shows one of five things: nothing, a prompt with a download button, a
 * prompt with an upgrade button, an empty prompt, or a progress bar with a percent label. Callers
 * set the package type and prompts first, then drive the footer with setState and setProgress. On
 * a button click, an active download is moved to the foreground. A mobile network asks first
 * through a ConfirmDialog, another network starts the download at once, and no network shows a
 * toast.
 */
package com.kk.dict.view;

import android.content.Context;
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
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.NetworkUtils;

/**
 * 字详情页一段内容下的页脚：本段数据包的下载、升级提示和进度，或“没有内容”的提示。
 * 下载、升级按钮在移动网络下先确认。页面按下载广播调 setState 和 setProgress。
 */
public class FooterViewOfDetail extends LinearLayout implements View.OnClickListener {
	public static final int STATE_NONE = 1;
	public static final int STATE_DOWNLOAD = 2;
	public static final int STATE_UPGRADE = 4;
	public static final int STATE_EMPTY = 6;
	public static final int STATE_DOWNLOADING = 7;

	private final TextView promptText;
	private final Button downloadButton;
	private final Button upgradeButton;
	private final View progressLayout;
	private final ProgressBar progressBar;
	private final TextView percentText;
	/**
	 * Package type passed to DownloadManager and canDownload. It must be set before any button can
	 * be clicked.
	 */
	private int packageType;
	/**
	 * 依次为：移动网络下载确认、移动网络升级确认、开始下载时的提示、下载提示、升级提示、没有内容的提示。0 为没有。
	 */
	private int[] prompts = new int[6];

	public FooterViewOfDetail(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.footer_detail, this);
		promptText = (TextView) findViewById(R.id.footer_detail_prompt);
		downloadButton = (Button) findViewById(R.id.footer_detail_download);
		upgradeButton = (Button) findViewById(R.id.footer_detail_upgrade);
		progressLayout = findViewById(R.id.footer_detail_progress_layout);
		progressBar = (ProgressBar) findViewById(R.id.footer_detail_progress);
		percentText = (TextView) findViewById(R.id.footer_detail_percent);
		downloadButton.setOnClickListener(this);
		upgradeButton.setOnClickListener(this);
		// Starts with everything hidden until a caller sets a state.
		setState(STATE_NONE);
	}

	public void setPackageType(int type) {
		packageType = type;
	}

	public void setPrompts(int mobileDownload, int mobileUpgrade, int started, int download, int upgrade, int empty) {
		prompts = new int[] { mobileDownload, mobileUpgrade, started, download, upgrade, empty };
	}

	/**
	 * 1 什么都不显示，2 下载提示，4 升级提示，6 没有内容，7 下载进度
	 */
	public void setState(int state) {
		// Each state picks its prompt by index: STATE_DOWNLOAD uses prompts[3], STATE_UPGRADE
		// prompts[4] and STATE_EMPTY prompts[5]. NONE and DOWNLOADING have no prompt, and any
		// other value goes to failWithCode. A prompt of 0 hides the text.
		int prompt = 0;
		if (state == STATE_DOWNLOAD) {
			prompt = prompts[3];
		} else if (state == STATE_UPGRADE) {
			prompt = prompts[4];
		} else if (state == STATE_EMPTY) {
			prompt = prompts[5];
		} else if (state != STATE_NONE && state != STATE_DOWNLOADING) {
			DebugUtils.failWithCode(state);
		}
		if (prompt != 0) {
			promptText.setText(prompt);
		}
		promptText.setVisibility(prompt != 0 ? VISIBLE : GONE);
		// States 2, 4 and 7 each show exactly one of the download button, the upgrade button and
		// the progress row; the other states hide all three.
		downloadButton.setVisibility(state == STATE_DOWNLOAD ? VISIBLE : GONE);
		upgradeButton.setVisibility(state == STATE_UPGRADE ? VISIBLE : GONE);
		progressLayout.setVisibility(state == STATE_DOWNLOADING ? VISIBLE : GONE);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
		// For example, 42 shows as 42%.
		percentText.setText(progress + "%");
	}

	@Override
	public void onClick(View v) {
		if (DownloadManager.isDownloading(packageType)) {
			// 已在后台下载：转到前台，页脚随广播显示进度
			DownloadManager.moveToForeground(packageType);
			Toast.makeText(getContext(), R.string.package_downloading, Toast.LENGTH_SHORT).show();
		} else if (NetworkUtils.isMobileNetwork(getContext())) {
			final ConfirmDialog dialog = new ConfirmDialog(getContext());
			// Uses prompts[1] for the upgrade button and prompts[0] for the download button.
			dialog.setMessage(v.equals(upgradeButton) ? prompts[1] : prompts[0]);
			dialog.setNegativeText(R.string.no);
			dialog.setPositiveText(R.string.yes);
			dialog.setNegativeListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.setPositiveListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					startDownload();
				}
			});
			dialog.show();
		} else if (NetworkUtils.isNetworkAvailable(getContext())) {
			startDownload();
		} else {
			Toast.makeText(getContext(), R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
		}
	}

	private void startDownload() {
		if (AppHelper.canDownload(getContext(), packageType)) {
			DownloadManager.startDownload(getContext(), packageType, false);
			// Falls back to the generic start message when no started prompt was set.
			int prompt = prompts[2] != 0 ? prompts[2] : R.string.package_download_start;
			Toast.makeText(getContext(), prompt, Toast.LENGTH_SHORT).show();
		}
	}
}
