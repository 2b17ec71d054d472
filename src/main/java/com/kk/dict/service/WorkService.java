/*
 * A started, unbound service that sets up the app's background receivers in onCreate and removes
 * the same set in onDestroy. On creation it also tracks daily activity. Once per local calendar
 * day it runs a batch of reporting and update tasks, guarded by the last-run time in the
 * "daily_things" preferences. On API 17 and below it also moves itself into the foreground with id
 * 2.
 */
package com.kk.dict.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;

import com.kk.dict.activity.OnlyReportActivity;
import com.kk.dict.analytics.EventLogger;
import com.kk.dict.download.UpdateChecker;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.StatReporter;

import java.util.Calendar;
import java.util.Date;

public class WorkService extends Service {
    private DailyActiveTracker dailyActiveTracker;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service runs only when started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dailyActiveTracker = new DailyActiveTracker(this);
        dailyActiveTracker.register();
        // Runs on every creation, so daily activity is checked each time the service starts.
        dailyActiveTracker.track();
        DownloadNotifier.register(this);
        ServiceWatchdog.register(this);
        DownloadCompleteWatcher.register(this);
        checkDailyReset();
        startForegroundIfNeeded();
    }

    /**
     * Differs from the id 1 that ServiceWatchdog uses before exiting.
     */
    private static final int FOREGROUND_ID = 2;

    @Override
    public void onDestroy() {
        // Undoes every registration made in onCreate and calls UpdateChecker.cancelUpdate() to
        // pair with startUpdate() in the daily tasks.
        dailyActiveTracker.unregister();
        DownloadNotifier.unregister(this);
        ServiceWatchdog.unregister();
        UpdateChecker.cancelUpdate();
        DownloadCompleteWatcher.unregister(this);
        super.onDestroy();
    }

    /**
     * 每天运行一次以下命令，首次运行或日期变化后都算一次
     * 1. 启动OnlyReportActivity
     * 2. 报告当前网络类型
     * 3. 分析自己的签名
     * 4. 检查更新
     * 5. 上报包的渠道信息
     * 6. 上报cpu类型
     * 7. 上报统计汇总信息
     */
    private void checkDailyReset() {
        SharedPreferences sp = getSharedPreferences("daily_things", 0);
        long time = sp.getLong("time", 0);
        if (time == 0) {
            runDailyTasks(sp);
        } else {
            Date dm = new Date(time);
            Calendar cm = Calendar
                    .getInstance();
            cm.setTime(dm);

            Date dn = new Date(System.currentTimeMillis());
            Calendar cn = Calendar
                    .getInstance();
            cn.setTime(dn);

            // Same day test as DailyActiveTracker.track(): a stored time in the future runs
            // nothing; otherwise a higher year, month or day of month in the default time zone
            // runs the batch.
            if (System.currentTimeMillis() > time) {
                if (cn.get(Calendar.YEAR) > cm.get(Calendar.YEAR)) {
                    runDailyTasks(sp);
                } else if (cn.get(Calendar.MONTH) > cm.get(Calendar.MONTH)) {
                    runDailyTasks(sp);
                } else if (cn.get(Calendar.DATE) > cm.get(Calendar.DATE)) {
                    runDailyTasks(sp);
                }
            }
        }
    }

    private void reportNetworkType() {
        int networkType = NetworkUtils.getNetworkType(this);
        EventLogger.logEvent(this, "network_type"
                , "network_type_key", String.valueOf(networkType));
    }

    private void startForegroundIfNeeded() {
        if (Build.VERSION.SDK_INT <= 17) {
            Notification notification = new Notification();
            startForeground(FOREGROUND_ID, notification);
        }
    }

    private void runDailyTasks(SharedPreferences sp) {
        showReportActivity();
        reportNetworkType();
        SignatureReporter.report(this);
        UpdateChecker.startUpdate(this);
        reportPackageChannel();
        reportCpuAbi();
        StatReporter.report(this);
        // The time is saved last, so if an earlier task throws it stays unchanged and the whole
        // batch runs again on the next creation.
        saveLastRunTime(sp);
    }

    private void reportPackageChannel() {
        String channel = AppHelper.getChannel(this);
        EventLogger.logEvent(this, "package_channel"
                , "package_channel_key", channel);
    }

    private void reportCpuAbi() {
        String cpuAbi = "";
        if (Build.VERSION.SDK_INT < 21) {
            cpuAbi = Build.CPU_ABI + "(" + Build.CPU_ABI2 + ") ";
        } else {
            // Each ABI is followed by a space, so {"arm64-v8a", "armeabi-v7a"} gives "arm64-v8a
            // armeabi-v7a " with a trailing space. Before API 21 the form is "primary(secondary)
            // ".
            for (String item : Build.SUPPORTED_ABIS) {
                cpuAbi += item;
                cpuAbi += " ";
            }
        }
        EventLogger.logEvent(this, "machine_cpu",
                "machine_cpu_key", cpuAbi);
    }

    private void showReportActivity() {
        Intent intent = new Intent(this, OnlyReportActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void saveLastRunTime(SharedPreferences sp) {
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("time", System.currentTimeMillis());
        // apply() writes asynchronously, unlike the commit() in DailyActiveTracker.
        editor.apply();
    }
}
