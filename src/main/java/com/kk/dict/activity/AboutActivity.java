/*
 * Shows the about screen with the app version filled into a format string, and closes on any tap.
 */
package com.kk.dict.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.kk.dict.cidian.R;
import com.kk.dict.utils.AppGlobals;

/**
 * 关于：应用名和版本号，点标题返回。
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		findViewById(R.id.about_close_button).setOnClickListener(this);
		((TextView) findViewById(R.id.about_version_text)).setText(getString(R.string.about_version, AppGlobals.appVersion));
	}

	/**
	 * Only the close button is given this listener, so every click simply finishes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}
}
