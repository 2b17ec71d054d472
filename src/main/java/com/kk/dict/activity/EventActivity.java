/*
 * Hosts the page given in EXTRA_URL in a WebView with JavaScript and DOM storage enabled. The
 * page's alert and confirm boxes are replaced with ConfirmDialog, and each dialog button and the
 * cancel path are wired to the page's JsResult through small listener classes.
 */
package com.kk.dict.activity;

import android.os.Bundle;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kk.dict.cidian.R;
import com.kk.dict.view.ConfirmDialog;

/**
 * 活动页：在 WebView 里打开 extra "url"，页面的 alert、confirm 用 ConfirmDialog 回答。
 */
public class EventActivity extends BaseActivity {
	public static final String EXTRA_URL = "url";

	WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.game);
		webView = (WebView) findViewById(R.id.web_content);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// A WebViewClient keeps link navigation inside this WebView instead of handing it to
		// another app.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new EventHandler());
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	@Override
	protected void onResume() {
		super.setStatusBarDark(false);
		super.onResume();
	}

	class EventHandler extends WebChromeClient {
		/** alert 只有确定键 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			ConfirmDialog dialog = new ConfirmDialog(EventActivity.this);
			dialog.setMessage(message);
			dialog.setNegativeVisible(false);
			dialog.setPositiveListener(new EventConfirmAltClickListener(this, result, dialog));
			dialog.setOnCancelCallback(new EventCancelAltListener(this, result));
			dialog.show();
			// Returning true tells the WebView the dialog is handled here, so the page waits for
			// result to be completed through the listeners that received it.
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			ConfirmDialog dialog = new ConfirmDialog(EventActivity.this);
			dialog.setMessage(message);
			dialog.setPositiveListener(new EventConfirmClickListener(this, result, dialog));
			dialog.setNegativeListener(new EventCancelClickListener(this, result, dialog));
			// Cancel gets a listener holding result, as both buttons do, so every way out of the
			// dialog has a handler.
			dialog.setOnCancelCallback(new EventCancelListener(this, result));
			dialog.show();
			return true;
		}
	}
}
