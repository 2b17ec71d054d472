/*
 * Shows a fixed group page in a WebView with JavaScript and DOM storage on, and lets page script
 * close the screen. Script calls close on the object registered under JS_INTERFACE_NAME, which
 * posts MSG_CLOSE to a Handler that finishes the activity. GroupWebViewClient blocks subresources
 * from hosts outside AppConstants.TRUSTED_DOMAINS and sends navigation outside the group prefix to
 * other apps. Back steps through the page history before leaving.
 */
package com.kk.dict.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.utils.AppConstants;
import com.kk.dict.utils.DebugUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QQGroupActivity extends BaseActivity {
    private static final String JS_INTERFACE_NAME = "kkdict";
    private static final String GROUP_PAGE_URL = "http://group.dictapp.example/s/event/group/index.html";
    private static final String GROUP_URL_PREFIX = "http://group.dictapp.example/s/event/group/";
    /**
     * The only code CloseHandler handles; any other code goes to DebugUtils.
     */
    private static final int MSG_CLOSE = 1;

    private WebView webView;
    private JsInterface jsInterface;
    private CloseHandler closeHandler;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.qq_group);

        jsInterface = new JsInterface();
        // Created in onCreate so it binds to the main thread's looper. JavascriptInterface methods
        // run on a WebView thread, so finish is routed through it.
        closeHandler = new CloseHandler();

        webView = (WebView) findViewById(R.id.web_content);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        // Only methods annotated with JavascriptInterface are reachable from script, so close is
        // the one method exposed.
        webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
        webView.setWebViewClient(new GroupWebViewClient());
        webView.loadUrl(GROUP_PAGE_URL);
    }

    @Override
    protected void onResume() {
        super.setStatusBarDark(false);
        super.onResume();
        EventLogger.logEvent(this, "qq_group_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private class JsInterface {
        @JavascriptInterface
        public void close() {
            closeHandler.sendEmptyMessage(MSG_CLOSE);
        }
    }

    private class CloseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CLOSE:
                    finish();
                    break;
                default:
                    DebugUtils.failWithCode(msg.what);
                    break;
            }
        }
    }

    private class GroupWebViewClient extends WebViewClient {
        // Requests to hosts outside the trusted domains get an empty response
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // Group 2 captures everything after the scheme up to the first slash. URLs without an
            // http or https scheme leave host empty and load unfiltered.
            Pattern p = Pattern.compile("^(https?://)([^/]*)", Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(url);
            String host = "";
            if (m.find()) {
                host = m.group(2);
            }

            if (!TextUtils.isEmpty(host)) {
                String[] trustedDomains = AppConstants.TRUSTED_DOMAINS;
                for (String domain : trustedDomains) {
                    // Suffix match: a host 'a.b.c' passes for an entry 'b.c'.
                    if (host.endsWith(domain)) {
                        // Returning null lets the WebView fetch the resource itself.
                        return null;
                    }
                }

                return new WebResourceResponse(null, null, null);
            } else {
                return null;
            }
        }

        // Links leaving the group pages are opened by an external app
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean handled = false;
            // URLs under the group prefix return false, so the WebView loads them in place.
            if (!url.startsWith(GROUP_URL_PREFIX)) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(QQGroupActivity.this, R.string.no_component_prompt, Toast.LENGTH_SHORT).show();
                    // The first frame of a new Throwable is this method, which gives the file and
                    // line for the error log.
                    StackTraceElement[] stack = new Throwable().getStackTrace();
                    EventLogger.logError(stack[0].getFileName() + ":" + stack[0].getLineNumber(), e.toString());
                }
                // Set even when no app could open the link, so the WebView never navigates away
                // from the group pages.
                handled = true;
            }
            return handled;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
