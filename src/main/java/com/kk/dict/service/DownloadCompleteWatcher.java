/*
 * Turns in-app download requests into system DownloadManager jobs and passes finished files to
 * DownloadedFileHandler. One static DownloadReceiver is registered twice: once for the system
 * completion broadcast, and once, non-exported or permission-guarded, for the app's request
 * action. A request enqueues a job and records its id in the receiver's pending set. A completion
 * broadcast queries those ids, removes them from the set and passes on the successful files. When
 * the system download provider is not enabled, or the URL is rejected, the URL is opened through
 * AppHelper instead.
 */
package com.kk.dict.service;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.lib.common.util.DownloadedFileHandler;
import com.kk.dict.analytics.EventLogger;
import com.kk.dict.utils.AppHelper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class DownloadCompleteWatcher {
    private static final String DOWNLOAD_PROVIDER_PACKAGE = "com.android.providers.downloads";
    static final String RECEIVER_PERMISSION = "com.kk.dict.cidian.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION";
    /**
     * Shared by register() and unregister(). The pending ids live in this instance, so each
     * register() starts with an empty set.
     */
    private static DownloadReceiver receiver;

    public static void register(Context context) {
        receiver = new DownloadReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // The completion broadcast comes from the system, so this registration has no permission
        // or export flag.
        context.registerReceiver(receiver, intentFilter);
        IntentFilter requestFilter = new IntentFilter();
        requestFilter.addAction("com.kk.dict.cidian.action_broadcast_download_file");
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, requestFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // 33以下的动态注册总是导出的：只收持有本应用签名权限者发来的广播
            context.registerReceiver(receiver, requestFilter, RECEIVER_PERMISSION, null);
        }
    }

    public static void unregister(Context context) {
        if (receiver != null) {
            // Both registrations use the same receiver object, so this one call removes both.
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    private static class DownloadReceiver extends BroadcastReceiver {
        /**
         * Ids enqueued by this receiver that have not yet appeared in a completion query.
         */
        private Set<Long> pendingDownloadIds = new HashSet<>();

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.dict.cidian.action_broadcast_download_file")) {
                String downloadUrl
                        = intent.getStringExtra("param_download_url");
                if (!TextUtils.isEmpty(downloadUrl)) {
                    // 0 is COMPONENT_ENABLED_STATE_DEFAULT, so if the lookup throws, the provider
                    // counts as enabled and an enqueue is still tried.
                    int status = 0;
                    try {
                        PackageManager packageManager = context.getPackageManager();
                        status
                                = packageManager.
                                getApplicationEnabledSetting(DOWNLOAD_PROVIDER_PACKAGE);
                    } catch (Exception e) {
                        StackTraceElement traceElement
                                = ((new Throwable()).getStackTrace())[0];
                        EventLogger.logError(traceElement.getFileName() + ":" + traceElement.getLineNumber()
                                , e.toString());
                    }
                    // Any other state, such as disabled by the user, sends the URL to
                    // AppHelper.openUrl instead.
                    if (status == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                            || status == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                        try {
                            DownloadManager downloadManager = (DownloadManager) context
                                    .getSystemService(Context.DOWNLOAD_SERVICE);

                            DownloadManager.Request request
                                    = new DownloadManager.Request(Uri.parse(downloadUrl));
                            // Mobile and Wi-Fi are allowed and roaming is not, and the job stays
                            // listed in the system Downloads UI.
                            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                                    | DownloadManager.Request.NETWORK_WIFI);
                            request.setAllowedOverRoaming(false);
                            request.setVisibleInDownloadsUi(true);

                            long downloadId = downloadManager.enqueue(request);
                            pendingDownloadIds.add(downloadId);
                        } catch (IllegalArgumentException e) {
                            AppHelper.openUrl(context, downloadUrl);
                            StackTraceElement traceElement
                                    = ((new Throwable()).getStackTrace())[0];
                            EventLogger.logError(traceElement.getFileName() + ":" + traceElement.getLineNumber()
                                    , e.toString());
                        }
                    } else {
                        AppHelper.openUrl(context, downloadUrl);
                    }
                }
            } else if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                DownloadManager downloadManager = (DownloadManager) context
                        .getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Query query = new DownloadManager.Query();

                // setFilterById takes primitive longs, so the boxed set is unboxed one element at
                // a time.
                long[] pendingDownloadIdsArray = new long[pendingDownloadIds.size()];
                Long[] temp = pendingDownloadIds.toArray(new Long[0]);
                for (int i = 0; i < temp.length; i++) {
                    pendingDownloadIdsArray[i] = temp[i];
                }
                query.setFilterById(pendingDownloadIdsArray);

                Cursor cursor = null;
                try {
                    cursor = downloadManager.query(query);
                    if (cursor != null
                            && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int idIndex
                                = cursor.getColumnIndex(DownloadManager.COLUMN_ID);
                        int statusIndex
                                = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        int filenameIndex
                                = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
                        do {
                            long downloadId = cursor.getLong(idIndex);
                            // Every returned row leaves the pending set, whatever its status, but
                            // only STATUS_SUCCESSFUL rows reach DownloadedFileHandler with their
                            // local file path.
                            pendingDownloadIds.remove(downloadId);
                            int status = cursor.getInt(statusIndex);
                            if (status == DownloadManager.STATUS_SUCCESSFUL) {
                                String path = cursor.getString(filenameIndex);
                                DownloadedFileHandler.handle(context, new File(path));
                            }
                        } while (cursor.moveToNext());
                    }
                } catch (Exception e) {
                    StackTraceElement traceElement
                            = ((new Throwable()).getStackTrace())[0];
                    EventLogger.logError(traceElement.getFileName() + ":" + traceElement.getLineNumber()
                            , e.toString());
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }
    }
}
