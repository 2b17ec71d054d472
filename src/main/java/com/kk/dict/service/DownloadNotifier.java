/*
 * Gives the user feedback for the app's own download, unzip and delete broadcasts. register()
 * subscribes one static receiver to the three actions, non-exported on API 33 and above, and
 * onReceive routes each action to a handler. A failed download while the app is in the foreground
 * opens NetWorkPromptActivity with the download type. A successful foreground unzip shows a toast
 * chosen by type and by whether it was an upgrade. A finished delete always shows a toast.
 */
package com.kk.dict.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.widget.Toast;

import com.kk.dict.activity.NetWorkPromptActivity;
import com.kk.dict.cidian.R;
import com.kk.dict.download.DownloadManager;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;

public class DownloadNotifier {
    /**
     * Holds the receiver from the latest register(); unregister() does not clear it.
     */
    private static DownloadEventReceiver receiver;

    public static void register(Context context) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.dict.cidian.action.broadcast_download_finished");
        intentFilter.addAction("com.kk.dict.cidian.action.broadcast_unzip_finished");
        intentFilter.addAction("com.kk.dict.cidian.action.broadcast_delete_finished");
        receiver = new DownloadEventReceiver();
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
    }

    public static void unregister(Context context) {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    private static class DownloadEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Actions are matched against the same literals added in register(); any other action
            // is ignored.
            if (action.equals("com.kk.dict.cidian.action.broadcast_download_finished")) {
                handleDownloadFinished(context, intent);
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_unzip_finished")) {
                handleUnzipFinished(context, intent);
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_delete_finished")) {
                Toast.makeText(context, R.string.package_delete_succ, Toast.LENGTH_SHORT).show();
            }
        }

        private void handleDownloadFinished(Context context, Intent intent) {
            // Nothing is shown while the app is in the background, so a failed background-time
            // download gives no prompt.
            if (AppHelper.isAppInForeground(context)) {
                boolean downloadBackground
                        = intent.getBooleanExtra("param_download_background", false);
                boolean downloadResult
                        = intent.getBooleanExtra("param_download_result", false);
                // This DownloadManager is the app's com.kk.dict.download class, not the Android
                // one; a true isSource() suppresses the prompt.
                boolean fromSource = DownloadManager.isSource();
                // The prompt opens only for a download that was not in the background, did not
                // succeed, and has isSource() false. Both extras default to false, so an intent
                // without them counts as a failed foreground download.
                if (!downloadBackground
                        && !downloadResult
                        && !fromSource) {
                    int downloadType
                            = intent.getIntExtra("param_download_type"
                            , 0);
                    Intent activityIntent = new Intent(context, NetWorkPromptActivity.class);
                    // Starting an activity from a non-activity context requires
                    // FLAG_ACTIVITY_NEW_TASK.
                    activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The type passes through unchanged under "type", and is 0 when the sender
                    // gave none.
                    activityIntent.putExtra("type", downloadType);
                    context.startActivity(activityIntent);
                }
            }
        }

        private void handleUnzipFinished(Context context, Intent intent) {
            boolean unzipResult
                    = intent.getBooleanExtra("param_unzip_result", false);
            // A failed unzip, or one that finishes while the app is in the background, shows
            // nothing.
            if (unzipResult
                    && AppHelper.isAppInForeground(context)) {
                boolean unzipBackround
                        = intent.getBooleanExtra("param_unzip_background", true);
                if (!unzipBackround) {
                    boolean unzipUpgrade
                            = intent.getBooleanExtra("param_unzip_upgrade", false);
                    int unzipType = intent.getIntExtra("param_unzip_type"
                            , 0);
                    // Upgrades and first downloads use separate strings but the same type numbers.
                    // Types 1, 2, 3 and 5 through 10 each have a message; 4, 0 and any other value
                    // go to DebugUtils.failWithCode with the type.
                    if (unzipUpgrade) {
                        switch (unzipType) {
                            case 1:
                                Toast.makeText(context, R.string.xiangjie_upgrade_finish, Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(context, R.string.voice_upgrade_finish, Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                Toast.makeText(context, R.string.ciku_upgrade_finish, Toast.LENGTH_SHORT).show();
                                break;
                            case 5:
                                Toast.makeText(context, R.string.bishun_upgrade_finish, Toast.LENGTH_SHORT).show();
                                break;
                            case 6:
                                Toast.makeText(context, R.string.shuowen_upgrade_finish, Toast.LENGTH_SHORT).show();
                                break;
                            case 7:
                                Toast.makeText(context, R.string.kangxi_upgrade_finish, Toast.LENGTH_SHORT).show();
                                break;
                            case 8:
                                Toast.makeText(context, R.string.ciku_full_upgrade_finish, Toast.LENGTH_SHORT).show();
                                break;
                            case 9:
                                Toast.makeText(context, R.string.ziyuanzixing_upgrade_finish
                                        , Toast.LENGTH_SHORT).show();
                                break;
                            case 10:
                                Toast.makeText(context, R.string.guhanyu_upgrade_finish, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                DebugUtils.failWithCode(unzipType);
                                break;
                        }
                    } else {
                        // Must list the same type numbers as the upgrade switch above, so a new
                        // type needs a case in both.
                        switch (unzipType) {
                            case 1:
                                Toast.makeText(context, R.string.xiangjie_download_finish, Toast.LENGTH_SHORT).show();
                                break;
                            case 2:
                                Toast.makeText(context, R.string.voice_download_finish, Toast.LENGTH_SHORT).show();
                                break;
                            case 3:
                                Toast.makeText(context, R.string.ciku_download_finish, Toast.LENGTH_SHORT).show();
                                break;
                            case 5:
                                Toast.makeText(context, R.string.bishun_download_finish, Toast.LENGTH_SHORT).show();
                                break;
                            case 6:
                                Toast.makeText(context, R.string.shuowen_download_finish, Toast.LENGTH_SHORT).show();
                                break;
                            case 7:
                                Toast.makeText(context, R.string.kangxi_download_finish, Toast.LENGTH_SHORT).show();
                                break;
                            case 8:
                                Toast.makeText(context, R.string.ciku_full_download_finish, Toast.LENGTH_SHORT).show();
                                break;
                            case 9:
                                Toast.makeText(context, R.string.ziyuanzixing_download_finish
                                        , Toast.LENGTH_SHORT).show();
                                break;
                            case 10:
                                Toast.makeText(context, R.string.guhanyu_download_finish, Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                DebugUtils.failWithCode(unzipType);
                                break;
                        }
                    }
                }
            }
        }
    }


}
