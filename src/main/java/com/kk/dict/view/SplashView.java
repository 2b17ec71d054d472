/*
 * Splash layout with a delay area and an update area, driven by the caller. setUpdating(true)
 * switches to the update area with the spinner. onUpdateResult then either opens HomeActivity and
 * finishes the host or shows the failure text. The prompt and reason ids need to be set before
 * onUpdateResult(true) for them to appear.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kk.dict.activity.HomeActivity;
import com.kk.dict.cidian.R;

/**
 * 启动画面：与 SplashGuildView 相同的阶段，但没有引导页。先显示标志（delay），需要复制数据库时显示“正在更新”（update），
 * 失败时显示原因（update failed），成功时进首页。
 */
public class SplashView extends LinearLayout {
	/**
	 * Host given to the constructor; onUpdateResult casts it to Activity, so it must be one.
	 */
	private Context context;

	private LinearLayout delayContainer;
	private LinearLayout updateContainer;
	private LinearLayout updatingLayout;
	private TextView updateFailedPrompt;
	private TextView updateFailedReason;

	/**
	 * Stay 0 until set; onUpdateResult treats any value of 0 or less as unset.
	 */
	private int promptResId;
	private int reasonResId;

	public SplashView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.splash, this, true);
		delayContainer = (LinearLayout) findViewById(R.id.linear_delay_container);
		updateContainer = (LinearLayout) findViewById(R.id.linear_update_container);
		updatingLayout = (LinearLayout) findViewById(R.id.linear_updating);
		updateFailedPrompt = (TextView) findViewById(R.id.text_update_failed_prompt);
		updateFailedReason = (TextView) findViewById(R.id.text_update_failed_reason);
	}

	public void setPromptResId(int promptResId) {
		this.promptResId = promptResId;
	}

	public void setReasonResId(int reasonResId) {
		this.reasonResId = reasonResId;
	}

	/**
	 * true 显示“正在更新”；false 只藏起转圈，界面留给 onUpdateResult。
	 */
	public void setUpdating(boolean updating) {
		// false does not switch areas, so if it comes before any true, the delay area stays on
		// screen.
		if (updating) {
			delayContainer.setVisibility(View.GONE);
			updateContainer.setVisibility(View.VISIBLE);
		}
		// INVISIBLE rather than GONE keeps the spinner's space in the layout.
		updatingLayout.setVisibility(updating ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 成功进首页；失败显示 setPromptResId / setReasonResId 给出的提示（0 为未设，保留布局里的文字）。
	 */
	public void onUpdateResult(boolean failed) {
		if (!failed) {
			Intent intent = new Intent(context, HomeActivity.class);
			// CLEAR_TOP removes any activities above an existing HomeActivity in the task. The
			// splash activity is then finished, so back does not return to it.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			context.startActivity(intent);
			((Activity) context).finish();
			return;
		}
		// Same switch as setUpdating(true) but with the spinner hidden, so a failure shows even if
		// setUpdating was never called.
		delayContainer.setVisibility(View.GONE);
		updateContainer.setVisibility(View.VISIBLE);
		updatingLayout.setVisibility(View.INVISIBLE);
		if (promptResId > 0) {
			updateFailedPrompt.setText(promptResId);
		}
		if (reasonResId > 0) {
			updateFailedReason.setText(reasonResId);
		}
	}
}
