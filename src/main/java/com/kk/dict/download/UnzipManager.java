/*
 * Drives automatic download of resource types one after another, in the fixed order 1, 2, 3, 10,
 * 5. init checks the auto-download setting, then checkAndStart registers a receiver for
 * unzip-finished broadcasts and starts the first type that is missing locally or has a newer
 * version. Each successful unzip of the type just started makes the receiver resume the scan from
 * the next type in that order, until type 5 finishes. All state is static and shared, and once
 * unzipDisabled is set nothing in this code clears it.
 */
package com.kk.dict.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.NetworkUtils;

public class UnzipManager {
    
    /**
     * Set only when a download is started; the receiver ignores finish broadcasts for any other
     * type, so unrelated unzips do not move the chain forward.
     */
    private static int unzipType;                       // 当前自动下载并解压的资源类型
    private static Context appContext;                  // 上下文对象
    private static boolean unzipDisabled;               // 自动解压是否已禁用
    private static UnzipFinishedReceiver unzipReceiver; // 解压结束广播接收者，用于接收解压结果
    
    /**
     * 初始化并启动自动下载解压
     */
    public static void init(Context context) {
        appContext = context;
        if (!AppSettings.isAutoDownloadEnabled(appContext)) {
            unzipDisabled = true;
            return;
        }
        checkAndStart();
    }
    
    /**
     * 注销广播接收者，释放资源
     */
    public static void release() {
        // The null check makes a repeated release, or a release before any registration, do
        // nothing.
        if (unzipReceiver != null) {
            appContext.unregisterReceiver(unzipReceiver);
            unzipReceiver = null;
        }
    }
    
    /**
     * 检查并启动自动解压
     */
    private static void checkAndStart() {
        if (!AppSettings.isAutoDownloadEnabled(appContext)) {
            unzipDisabled = true;
            return;
        }
        if (!NetworkUtils.isWifi(appContext) && !NetworkUtils.isMobileNetwork(appContext)) {
            unzipDisabled = true;
            return;
        }
        registerUnzipReceiver();
        UnzipManager.downloadFrom(1);    // 从类型1开始下载并解压
    }

    /**
     * 从指定类型开始下载并解压
     * 
     * @param type 资源类型
     */
    private static void downloadFrom(int type) {
        if (!AppSettings.isAutoDownloadEnabled(appContext)) {
            unzipDisabled = true;
            return;
        }
        if (!NetworkUtils.isWifi(appContext) && !NetworkUtils.isMobileNetwork(appContext)) {
            unzipDisabled = true;
            return;            
        }
        // Unlike the checks above, this returns without setting unzipDisabled, so the receiver
        // stays active.
        if (!AppHelper.canDownload() || !AppHelper.hasEnoughSpace(appContext, type)) {
            return;
        }
        // 按此顺序依次处理各资源类型
        int[] types = new int[5];
        types[0] = 1;
        types[1] = 2;
        types[2] = 3;
        types[3] = 10;
        types[4] = 5;
        // Example: downloadFrom(10) skips 1, 2 and 3, sets reached at 10 and then checks 10 and 5.
        // A type outside the array never sets reached, so nothing starts.
        boolean reached = false;    // 是否已到达type在顺序中的位置
        for (int item : types) {
            reached |= item == type;
            // A type that is already downloading is skipped, and the scan goes on to the next type
            // instead of waiting for it.
            if (!reached || DownloadManager.isDownloading(item)) {
                continue;
            }
            boolean hasNewVersion = DownloadManager.hasNewVersion(appContext, item);
            if (!DownloadManager.hasLocalFile(item) || hasNewVersion) {
                unzipType = item;
                // Only one download starts per call; the break leaves the rest of the order to the
                // next finish broadcast.
                DownloadManager.startDownload(appContext, unzipType, true);
                break;
            }            
        }
    }
    
    /**
     * 注册广播接收者
     */
    private static void registerUnzipReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.dict.cidian.action.broadcast_unzip_finished");
        unzipReceiver = new UnzipFinishedReceiver();
        appContext.registerReceiver(unzipReceiver, filter);
    }
    
    /**
     * 解压结束广播接收者
     */
    private static class UnzipFinishedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (unzipDisabled) {
                return;
            }
            // Checked before the action and the result, so losing the network disables the chain
            // on any broadcast this receiver gets.
            if (!NetworkUtils.isWifi(appContext) && !NetworkUtils.isMobileNetwork(appContext)) {
                unzipDisabled = true;   // 禁用自动解压
                return;
            }
            if (!intent.getAction().equals("com.kk.dict.cidian.action.broadcast_unzip_finished")) {
                return;
            }
            boolean result = intent.getBooleanExtra("param_unzip_result", false);
            // A failed unzip ends the chain without disabling it, and nothing here starts a retry.
            if (!result) {
                return;
            }
            int type = intent.getIntExtra("param_unzip_type", 0);
            if (type != unzipType) {
                return;
            }
            // Each case resumes from the next type in the same order as the array in downloadFrom,
            // so the two must be changed together.
            switch (type) {
                case 1:
                    UnzipManager.downloadFrom(2);   // 从类型2开始执行下载与解压
                    break;
                case 2:
                    UnzipManager.downloadFrom(3); // 从类型3开始执行下载与解压
                    break;
                case 3:
                    UnzipManager.downloadFrom(10); // 从类型10开始执行下载与解压
                    break;
                case 10:
                    UnzipManager.downloadFrom(5); // 从类型5开始执行下载与解压
                    break;
                case 5:
                    unzipDisabled = true;  // 所有文件下载并解压完毕，禁用自动解压功能
                    break;
                default:
                    DebugUtils.failWithCode(type);
                    break;
            }
        }
    }
    
}
