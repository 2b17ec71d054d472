/*
 * Hosts a web game page, given by the url extra, in a WebView with JavaScript and DOM storage
 * enabled. The page calls back through JsInterface, which is exposed to script under
 * JS_INTERFACE_NAME. Calls that need UI move to the main thread through MessageHandler, either as
 * a posted Runnable or as a message carrying ShareDialogData or ShareInfo. InterceptWebViewClient
 * lets http and https loads through only for hosts matching AppConstants.TRUSTED_DOMAINS.
 * sharedToCircle is static, so a circle share stays recorded for the rest of the process across
 * instances.
 */
package com.kk.dict.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.utils.AppConstants;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.ShareHelper;
import com.kk.dict.utils.ShareHelper.ShareChannel;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.ShareDialog;

import java.util.Locale;

public class GameActivity extends BaseActivity
{
    public static final String EXTRA_URL = "url";
    /**
     * Message codes for MessageHandler: MSG_SHARE expects a ShareInfo in obj, and MSG_SHOW_DIALOG
     * expects a ShareDialogData.
     */
    static final int MSG_SHARE = 1;
    private static final int MSG_SHOW_DIALOG = 2;
    private static final String JS_INTERFACE_NAME = "kkdict";

    WebView webView;
    MessageHandler handler;

    private String url;
    private ShareHelper shareHelper;
    private JsInterface jsInterface;
    /**
     * Set only when a WEIXIN_CIRCLE share starts and never cleared in this class. Because it is
     * static, it outlives this activity.
     */
    private static boolean sharedToCircle;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.game);
        Intent intent = getIntent();
        url = intent.getStringExtra(EXTRA_URL);
        // Without a url the activity finishes before any handler or view is set up, and the return
        // keeps the WebView from loading.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        handler = new MessageHandler();
        jsInterface = new JsInterface();
        shareHelper = new ShareHelper(this);
        webView = (WebView) findViewById(R.id.web_content);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Registered before loadUrl, so script on the first page already finds the interface.
        webView.addJavascriptInterface(jsInterface, JS_INTERFACE_NAME);
        webView.setWebViewClient(new InterceptWebViewClient());
        webView.loadUrl(url);
    }

    class JsInterface
    {
        final GameActivity activity = GameActivity.this;

        private JsInterface()
        {
        }

        @JavascriptInterface
        public void close()
        {
            finish();
        }
        /**
         * Runs on a WebView thread like showDialog, so the share dialog is posted to handler.
         */
        @JavascriptInterface
        public void share(final String wxFriendContent, final String wxCircleContent,
                final String wxFriendShareTitle, final String weiboContent)
        {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    ShareDialog dialog = new ShareDialog(GameActivity.this, R.string.share_invite_friends_game);
                    dialog.setShareListener(new GameJsCallback(
                            JsInterface.this, wxCircleContent, wxFriendContent, wxFriendShareTitle, weiboContent));
                    dialog.show();
                }
            });
        }
        
        @JavascriptInterface    
        public boolean isShared(int type)
        {
            // Returns the same process-wide flag whatever type is asked.
            return sharedToCircle;
        }

        @JavascriptInterface
        public void openKKDictInMarket()
        {
            AppHelper.openAppMarket(GameActivity.this);
        }

        @JavascriptInterface
        public void showDialog(int shareType, String message, String confirmText, String cancelText)
        {
            // Packs the texts and shareType into ShareDialogData, which MessageHandler later hands
            // to the dialog's listeners.
            ShareDialogData data = new ShareDialogData();
            data.shareType = shareType;
            data.message = message;
            data.okText = confirmText;
            data.cancelText = cancelText;
            Message msg = new Message();
            msg.what = MSG_SHOW_DIALOG;
            msg.obj = data;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public boolean showLottery()
        {
            String current = AppHelper.getChannel(GameActivity.this);
            // True only for the channel names dw_index and bbs_dw.
            return current.equals("dw_index") || current.equals("bbs_dw");
        }
    }

    class ShareDialogData
    {
        public int shareType;
        public String message;
        public String okText;
        public String cancelText;

        private ShareDialogData()
        {
        }
    }

    /**
     * Created in onCreate on the main thread, so both handleMessage and the posted Runnables run
     * there.
     */
    class MessageHandler extends Handler
    {
        final GameActivity activity = GameActivity.this;

        private MessageHandler()
        {
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SHARE:
                    ShareInfo shareInfo = (ShareInfo)msg.obj;
                    ShareChannel shareChannel = shareInfo.shareChannel;
                    String shareTitle = shareInfo.title;
                    String shareContent = shareInfo.content;
                    String shareImageUrl = shareInfo.imageUrl;
                    String shareImagePath = shareInfo.imagePath;
                    // WEIXIN_CIRCLE also sets sharedToCircle. WEIXIN, QZONE and QQ pass content
                    // before title to ShareHelper.share, the reverse of the circle call. SINA
                    // appends a fixed download address to the title and sends an empty title and
                    // image path. Any other channel shares nothing.
                    if (shareChannel == ShareChannel.WEIXIN_CIRCLE) {
                        sharedToCircle = true;
                        shareHelper.share(shareChannel, shareTitle, shareContent, shareImageUrl, shareImagePath);
                    } else if (shareChannel == ShareChannel.WEIXIN
                            || shareChannel == ShareChannel.QZONE
                            || shareChannel == ShareChannel.QQ) {
                        shareHelper.share(shareChannel, shareContent, shareTitle, shareImageUrl, shareImagePath);
                    } else if (shareChannel == ShareChannel.SINA) {
                        String url = "http://download.example/client/autodownload";
                        String content = shareTitle + url;
                        shareHelper.share(shareChannel, "", content, shareImageUrl, "");
                    }
                    break;
                case MSG_SHOW_DIALOG:
                    ShareDialogData data = (ShareDialogData)msg.obj;
                    ConfirmDialog dialog = new ConfirmDialog(GameActivity.this);
                    dialog.setMessage(data.message);
                    // A blank button text hides that button instead of showing an empty one. The
                    // cancel callback gets the same data as the two button listeners.
                    if (TextUtils.isEmpty(data.okText)) {
                        dialog.setPositiveVisible(false);
                    } else {
                        dialog.setPositiveText(data.okText);
                    }
                    if (TextUtils.isEmpty(data.cancelText)) {
                        dialog.setNegativeVisible(false);
                    } else {
                        dialog.setNegativeText(data.cancelText);
                    }
                    dialog.setPositiveListener(new GameDialogConfirmClickListener(this, data, dialog));
                    dialog.setNegativeListener(new GameDialogCancelClickListener(this, data, dialog));
                    dialog.setOnCancelCallback(new GameDialogCancelListener(this, data));
                    dialog.show();
                    break;
                default:
                    DebugUtils.failWithCode(msg.what);
                    break;
            }
        }
    }

    class ShareInfo
    {
        public ShareChannel shareChannel;
        public String title;
        public String content;
        public String imageUrl;
        public String imagePath;
    }

    @Override
    protected void onResume()
    {
        super.setStatusBarDark(false);
        super.onResume();
        EventLogger.logEvent(this, "game_resume");
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private class InterceptWebViewClient extends WebViewClient
    {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            // For http or https with a host, a host outside the trusted list gets an empty
            // response instead of the real load. Returning null lets the WebView load the request
            // itself, which is what happens for trusted hosts and for other schemes.
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                    && !TextUtils.isEmpty(host)) {
                // Lowercased with Locale.US so the comparison does not depend on the device
                // locale.
                if (isTrustedHost(host.toLowerCase(Locale.US))) {
                    return null;
                }
                return new WebResourceResponse(null, null, null);
            }
            return null;
        }

        /**
         * An entry starting with a dot matches any host ending in it, e.g. ".b.c" matches "a.b.c"
         * but not "b.c". Any other entry matches the host itself or a subdomain, e.g. "b.c"
         * matches "b.c" and "a.b.c" but not "ab.c". Empty entries are skipped.
         */
        private boolean isTrustedHost(String host)
        {
            for (String domain : AppConstants.TRUSTED_DOMAINS) {
                if (TextUtils.isEmpty(domain)) {
                    continue;
                }
                String d = domain.toLowerCase(Locale.US);
                if (d.startsWith(".")) {
                    if (host.endsWith(d)) {
                        return true;
                    }
                } else if (host.equals(d) || host.endsWith("." + d)) {
                    return true;
                }
            }
            return false;
        }
    }
}
