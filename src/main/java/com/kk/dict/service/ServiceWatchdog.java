/*
 * Restarts the service process on request: the self-restart broadcast puts the registered service
 * in the foreground, and a Handler message ends the process one second later. All state is static,
 * so register() must run before the broadcast can be handled, and only one service is tracked at a
 * time.
 */
package com.kk.dict.service;

import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.kk.dict.utils.DebugUtils;

public class ServiceWatchdog {
    private static final int EXIT_MESSAGE = 1;

    private static Service service;
    /**
     * The no-argument Handler binds to the calling thread's looper, so register() must run on a
     * looper thread, such as in a service's onCreate.
     */
    private static ExitHandler handler;
    private static SelfRestartReceiver restartReceiver;

    public static void register(Service s) {
        service = s;
        handler = new ExitHandler();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.kk.dict.cidian.action.broadcast_self_restart");
        restartReceiver = new SelfRestartReceiver();
        if (Build.VERSION.SDK_INT >= 33) {
            service.registerReceiver(restartReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // 33以下的动态注册总是导出的：只收持有本应用签名权限者发来的广播
            service.registerReceiver(restartReceiver, intentFilter, DownloadCompleteWatcher.RECEIVER_PERMISSION, null);
        }
    }

    public static void unregister() {
        if (restartReceiver != null) {
           service.unregisterReceiver(restartReceiver);
        }
    }

    private static class ExitHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case EXIT_MESSAGE:
                    System.exit(0);
                    break;
                default:
                    // register() and the receiver only ever send EXIT_MESSAGE.
                    DebugUtils.failUnreachable();
                    break;
            }
        }
    }

    private static class SelfRestartReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.dict.cidian.action.broadcast_self_restart")) {
                Notification notification = new Notification();
                // Uses foreground id 1 with an empty Notification, then queues EXIT_MESSAGE 1000
                // ms later, when ExitHandler exits with status 0.
                service.startForeground(1, notification);
                handler.sendEmptyMessageDelayed(EXIT_MESSAGE, 1000);
            }
        }
    }
}
