/*
 * Keeps one ongoing notification in step with the show-notification setting. Calling update after
 * each change of that setting either reposts the notification or cancels it, using the same id.
 */
package com.kk.dict.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.kk.dict.activity.SearchActivity;
import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;

/**
 * 通知栏快捷查字：设置打开时常驻通知栏，点按打开查字界面。
 */
public class QuickSearchNotifier {
    /**
     * Posting and cancelling use the same id, so a repost replaces the notification already shown
     * instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1001;

    /** Posts the notification while the setting is on and removes it when it is off. */
    public static void update(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (!AppSettings.isShowNotification(context)) {
            nm.cancel(NOTIFICATION_ID);
            return;
        }
        Intent intent = new Intent(context, SearchActivity.class);
        // NEW_TASK lets the activity start from a notification, which has no activity stack.
        // FLAG_UPDATE_CURRENT lets repeated calls reuse one pending intent for request code 0.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent openPendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setOngoing(true);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(context.getString(R.string.app_name));
        builder.setContentText(context.getString(R.string.setting_notification));
        builder.setContentIntent(openPendingIntent);
        nm.notify(NOTIFICATION_ID, builder.getNotification());
    }
}
