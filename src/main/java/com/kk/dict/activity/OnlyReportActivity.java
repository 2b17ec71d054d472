/*
 * Shows nothing of its own: each resume runs the base resume work and then calls onBackPressed
 * straight away.
 */
package com.kk.dict.activity;

import android.os.Bundle;

public class OnlyReportActivity extends BaseActivity
{

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.setStatusBarDark(false);
		super.onResume();
		onBackPressed();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}
}
