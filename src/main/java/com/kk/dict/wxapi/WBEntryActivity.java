/*
 * Works as a screen with no layout. onCreate hands the text on and waits; onActivityResult, or the
 * missing-client path, reports and then finishes. The static flag is shared by all instances and
 * cleared before broadcasting, so a second return, or a share not armed by setSharing(true), sends
 * nothing.
 */
package com.kk.dict.wxapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

/**
 * 分享到新浪微博：把 EXTRA_TEXT 交给微博客户端，回来后若 setSharing(true) 过，以 WXEntryActivity 的分享结果广播报告
 * （回 RESULT_OK 为成功，其余为取消；没有微博客户端为出错）。
 */
public class WBEntryActivity extends Activity {
	private static final int REQUEST_SHARE = 1;

	private static boolean sharing;

	public static void setSharing(boolean isSharing) {
		sharing = isSharing;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.setPackage("com.sina.weibo");
		send.putExtra(Intent.EXTRA_TEXT, getIntent().getStringExtra(Intent.EXTRA_TEXT));
		try {
			// Starting for a result keeps this activity under the target client, so
			// onActivityResult runs when the user comes back.
			startActivityForResult(send, REQUEST_SHARE);
		} catch (ActivityNotFoundException e) {
			report(3);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result code other than RESULT_OK, including RESULT_CANCELED, is reported as 2.
		report(resultCode == RESULT_OK ? 1 : 2);
		finish();
	}

	private void report(int result) {
		if (sharing) {
			// Cleared before sending, so only the first report after setSharing(true) is
			// broadcast.
			sharing = false;
			WXEntryActivity.sendShareResult(this, result);
		}
	}
}
