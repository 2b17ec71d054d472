/*
 * Puts the homophone game URL into the launching intent before GameActivity's onCreate runs, so
 * the base class finds it there.
 */
package com.kk.dict.activity;

import android.os.Bundle;

import com.kk.dict.view.HomeFoundView;

/**
 * 乐园：查字面板上的入口，打开发现面板也有的谐音游戏页（HomeFoundView 为此公开了它的地址）。
 */
public class LeyuanActivity extends GameActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getIntent().putExtra(EXTRA_URL, HomeFoundView.GAME_HOMOPHONY_URL);
		super.onCreate(savedInstanceState);
	}
}
