/*
 * Maps numeric resource types to package files and drives their download and deletion. Each
 * supported type (1, 2, 3, 5, 6, 7, 8, 9 and 10) resolves to AppGlobals.storageRoot + "dict/" +
 * the file name its manager singleton reports. startDownload and deleteResource hand that path to
 * a PackageDownloader or DeleteThread, and isDownloading, isDeleting, pauseDownload and
 * moveToForeground then ask those classes about it. Version and completeness checks read the
 * record DictInfoProvider keeps under the type's resource name. All members are static and the
 * class keeps no state of its own.
 */
package com.kk.dict.download;

import android.content.Context;
import android.text.TextUtils;

import com.kk.dict.cidian.provider.DictInfoProvider;
import com.kk.dict.cidian.provider.DictInfoProvider.UpdateInfo;
import com.kk.dict.manager.ciku.CikuPackageState;
import com.kk.dict.manager.audio.AudioPolicy;
import com.kk.dict.manager.guhanyu.DataManagerType10;
import com.kk.dict.manager.kangxi.DataManagerType7;
import com.kk.dict.manager.bishun.BishunRepository;
import com.kk.dict.manager.shuowen.DataManagerType6;
import com.kk.dict.manager.voice.DataManagerType2;
import com.kk.dict.manager.xiangjie.DataManagerType1;
import com.kk.dict.manager.ziyuan.DataManagerType9;
import com.kk.dict.utils.AppGlobals;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.MovieCache;
import com.kk.dict.utils.ResourceManager;

import java.io.File;
import java.util.List;

/**
 * 资源压缩包的下载、删除与状态查询
 */

public class DownloadManager {
    
    /* 下载临时文件的后缀名常量 */
    private static final String TEMP_SUFFIX = ".tmp";
    
    /**
     * 下载服务端的资源压缩包文件
     *
     * @param context 上下文对象
     * @param type 资源文件的类型
     * @param background 是否在后台下载（传给下载线程）
     */
    public static void startDownload(Context context, int type, boolean background) {
        // A call for a type that PackageDownloader already reports as running does nothing, so
        // only one download per type is started from here.
        if (isDownloading(type)) {
            return;
        }
        String tempPath = "";   // 临时文件路径
        String finalPath = "";  // 目标文件路径
        // Shared download cache directory given to the downloader; isFileComplete later looks here
        // for the fetched file under the last segment of its URL.
        String cacheDir = AppGlobals.storageRoot + "download/";
        
        // Every case builds the final path the same way and the temp path by appending .tmp: a
        // manager file name a.zip gives <storageRoot>dict/a.zip and <storageRoot>dict/a.zip.tmp.
        // Type 4 has no case here or in the other switches.
        switch (type) {
            case 1:
                finalPath = AppGlobals.storageRoot + "dict/" + DataManagerType1.getInstance().getFileName();
                tempPath = finalPath + TEMP_SUFFIX; // 临时文件路径
                break;
                 
            case 2:
                finalPath = AppGlobals.storageRoot + "dict/" + DataManagerType2.getInstance().getFileName();
                tempPath = finalPath + TEMP_SUFFIX; // 临时文件路径
                break;
                
            case 3:
                finalPath = AppGlobals.storageRoot + "dict/" + CikuPackageState.getInstance().getFileName();
                tempPath = finalPath + TEMP_SUFFIX; // 临时文件路径
                break;
                
            case 6:
                finalPath = AppGlobals.storageRoot + "dict/" + DataManagerType6.getInstance().getFileName();
                tempPath = finalPath + TEMP_SUFFIX; // 临时文件路径
                break;
                
            case 5:
                finalPath = AppGlobals.storageRoot + "dict/" + BishunRepository.getInstance().getFileName();
                tempPath = finalPath + TEMP_SUFFIX; // 临时文件路径
                break;
                
            case 9:
                finalPath = AppGlobals.storageRoot + "dict/" + DataManagerType9.getInstance().getFileName();
                tempPath = finalPath + TEMP_SUFFIX; // 临时文件路径
                break;
                
            case 10:
                finalPath = AppGlobals.storageRoot + "dict/" + DataManagerType10.getInstance().getFileName();
                tempPath = finalPath + TEMP_SUFFIX; // 临时文件路径
                break;
            case 8:
                finalPath = AppGlobals.storageRoot + "dict/" + AudioPolicy.getInstance().getFileName();
                tempPath = finalPath + TEMP_SUFFIX; // 临时文件路径
                break;
            case 7:
                finalPath = AppGlobals.storageRoot + "dict/" + DataManagerType7.getInstance().getFileName();
                tempPath = finalPath + TEMP_SUFFIX; // 临时文件路径
                break;
            // Types outside the list are reported through DebugUtils.failWithCode.
            default:
                DebugUtils.failWithCode(type);
                break;
        }
        
        // hasNewVersion is evaluated once, here, and handed to the downloader together with the
        // background flag before it is started.
        new PackageDownloader(context, cacheDir, tempPath, finalPath, type, hasNewVersion(context, type), background).start();
    }
    
    /**
     * 检查指定的资源是否已经在下载队列中存在
     * 
     * @param type 资源文件的类型
     * @return 已在队列中返回true，不在队列中返回false
     */
    public static boolean isDownloading(int type) {
        // The running state is looked up by type in PackageDownloader.
        return PackageDownloader.isRunning(type);
    }
    
    /**
     * 判断指定的资源包是否有本地文件
     * 
     * @param type 资源文件的类型
     * @return 有本地文件返回true，否则返回false
     */
    public static boolean hasLocalFile(int type) {
        // Only checks that the final file under dict/ exists, not its size or version;
        // isFileComplete checks the copy in the download cache.
        boolean hasFile = false;
        switch (type) {
            case 1:
                String cidianFilePath = AppGlobals.storageRoot + "dict/" + DataManagerType1.getInstance().getFileName();
                hasFile = new File(cidianFilePath).exists();
                break;
                 
            case 2:
                String xinhuaFilePath = AppGlobals.storageRoot + "dict/" + DataManagerType2.getInstance().getFileName();
                hasFile = new File(xinhuaFilePath).exists();
                break;
                
            case 3:
                String cikuFilePath = AppGlobals.storageRoot + "dict/" + CikuPackageState.getInstance().getFileName();
                hasFile = new File(cikuFilePath).exists();
                break;
                
            case 6:
                String commonWordFilePath = AppGlobals.storageRoot + "dict/" + DataManagerType6.getInstance().getFileName();
                hasFile = new File(commonWordFilePath).exists();
                break;
                
            // Type 5 alone also counts as present when MovieCache reports cached files, so it can
            // be true with no archive on disk.
            case 5:
                // 先检查笔顺动画压缩文件是否存在
                String bishunFilePath = AppGlobals.storageRoot + "dict/" + BishunRepository.getInstance().getFileName();
                hasFile = new File(bishunFilePath).exists();
                if (!hasFile) { // 若压缩文件不存在，则检查缓存目录中是否存在文件
                    hasFile = MovieCache.getInstance().isCached(); // 检查是否有缓存文件
                }
                break;
                
            case 9:
                String nwsFilePath = AppGlobals.storageRoot + "dict/" + DataManagerType9.getInstance().getFileName();
                hasFile = new File(nwsFilePath).exists();
                break;
                
            case 10:
                String wdFilePath = AppGlobals.storageRoot + "dict/" + DataManagerType10.getInstance().getFileName();
                hasFile = new File(wdFilePath).exists();
                break;
            case 8:
                String auFilePath = AppGlobals.storageRoot + "dict/" + AudioPolicy.getInstance().getFileName();
                hasFile = new File(auFilePath).exists();
                break;
            case 7:
                String wfFilePath = AppGlobals.storageRoot + "dict/" + DataManagerType7.getInstance().getFileName();
                hasFile = new File(wfFilePath).exists();
                break;
            default:
                DebugUtils.failWithCode(type);
                break;
        }
        return hasFile;
    }
    
    /**
     * 检查指定的资源包在服务器上是否有新版本
     * 
     * @param context 应用上下文对象
     * @param type 资源文件的类型
     * @return 有新版本返回true，否则返回false
     */
    public static boolean hasNewVersion(Context context, int type) {
        // Example: installed version 3 and stored versionCode 5 give true; with no stored row
        // versionCode stays 0, so any positive installed version gives false; installed 0 returns
        // false before the provider is read.
        String resName = AppHelper.getResourceName(type);   // 字典压缩文件名
        int localVersion = AppHelper.getVersionCode(type);  // 获取离线包的版本号
        if (localVersion == 0) {    // 离线包版本号为0时不检查新版本
            return false;
        } else {
            UpdateInfo otherInfo = DictInfoProvider.getUpdateInfo(context, resName);    // 从本地存储读取资源压缩文件版本信息
            return otherInfo.versionCode > localVersion;                                // 比较版本号，若有新版本则返回true，否则返回false
        }
    }
    
    /**
     * 判断指定的资源包是否已就绪（解压完毕）
     * 
     * @param context 上下文
     * @param type 要检查的文件的类型
     * @return 就绪返回true，未就绪返回false
     */
    public static boolean isReady(Context context, int type) {
        // Type 5 alone takes its answer from ResourceManager.isReady(); every other type returns
        // its manager's needsReinstall() unchanged.
        boolean ready = false;
        switch (type) {
            case 1:
                ready = DataManagerType1.getInstance().needsReinstall();
                break;
                 
            case 2:
                ready = DataManagerType2.getInstance().needsReinstall();
                break;
                
            case 3:
                ready = CikuPackageState.getInstance().needsReinstall();
                break;
                
            case 6:
                ready = DataManagerType6.getInstance().needsReinstall();
                break;
                
            case 5:
                ready = ResourceManager.getInstance().isReady();
                break;
                
            case 9:
                ready = DataManagerType9.getInstance().needsReinstall();
                break;
                
            case 10:
                ready = DataManagerType10.getInstance().needsReinstall();
                break;
            case 8:
                ready =  AudioPolicy.getInstance().needsReinstall();
                break;
            case 7:
                ready =  DataManagerType7.getInstance().needsReinstall();
                break;
            default:
                DebugUtils.failWithCode(type);
                break;
        }
        return ready;
    }
    
    /**
     * 删除已经下载并解压的压缩文件
     * @param context 上下文环境
     * @param type 资源文件的类型
     */
    public static void deleteResource(Context context, int type) {
        // For type 5 this passes even when only MovieCache holds files, and the thread is still
        // given the archive path built below.
        if (!hasLocalFile(type)) {  // 文件不存在，直接返回
            return;
        }
        // These paths must stay identical to the ones built in isDeleting, because DeleteThread is
        // asked about running deletions by path string.
        String path = "";
        switch (type) {
            case 1:
                path = AppGlobals.storageRoot + "dict/" + DataManagerType1.getInstance().getFileName();
                break;
                 
            case 2:
                path = AppGlobals.storageRoot + "dict/" + DataManagerType2.getInstance().getFileName();
                break;
                
            case 3:
                path = AppGlobals.storageRoot + "dict/" + CikuPackageState.getInstance().getFileName();
                break;
                
            case 6:
                path = AppGlobals.storageRoot + "dict/" + DataManagerType6.getInstance().getFileName();
                break;
                
            case 5:
                path = AppGlobals.storageRoot + "dict/" + BishunRepository.getInstance().getFileName();
                break;
                
            case 9:
                path = AppGlobals.storageRoot + "dict/" + DataManagerType9.getInstance().getFileName();
                break;
                
            case 10:
                path = AppGlobals.storageRoot + "dict/" + DataManagerType10.getInstance().getFileName();
                break;
            case 8:
                path = AppGlobals.storageRoot + "dict/" + AudioPolicy.getInstance().getFileName();
                break;
            case 7:
                path = AppGlobals.storageRoot + "dict/" + DataManagerType7.getInstance().getFileName();
                break;
            default:
                DebugUtils.failWithCode(type);
                break;
        }
        
        if (!DeleteThread.isDeleting(path)) {   // 该线程未在执行删除路径目标的删除操作
            new DeleteThread(context, path, type).start();
        }   // 若已在执行删除操作，则不再重新删除
    }
    
    /**
     * 判断指定类型的文件是否正在执行删除操作
     * 
     * @param type 文件的类型
     * @return 若该类型文件正在执行删除操作，则返回true，否则返回false
     */
    public static boolean isDeleting(int type) {
        // Rebuilds the same path deleteResource used, so the answer is whether a DeleteThread for
        // that exact path is still registered.
        String path = "";
        switch (type) {
            case 1:
                path = AppGlobals.storageRoot + "dict/" + DataManagerType1.getInstance().getFileName();
                break;
                 
            case 2:
                path = AppGlobals.storageRoot + "dict/" + DataManagerType2.getInstance().getFileName();
                break;
                
            case 3:
                path = AppGlobals.storageRoot + "dict/" + CikuPackageState.getInstance().getFileName();
                break;
                
            case 6:
                path = AppGlobals.storageRoot + "dict/" + DataManagerType6.getInstance().getFileName();
                break;
                
            case 5:
                path = AppGlobals.storageRoot + "dict/" + BishunRepository.getInstance().getFileName();
                break;
                
            case 9:
                path = AppGlobals.storageRoot + "dict/" + DataManagerType9.getInstance().getFileName();
                break;
                
            case 10:
                path = AppGlobals.storageRoot + "dict/" + DataManagerType10.getInstance().getFileName();
                break;
            case 8:
                path = AppGlobals.storageRoot + "dict/" + AudioPolicy.getInstance().getFileName();
                break;
            case 7:
                path = AppGlobals.storageRoot + "dict/" + DataManagerType7.getInstance().getFileName();
                break;
            default:
                DebugUtils.failWithCode(type);
                break;
        }
        return DeleteThread.isDeleting(path);
    }
    
    /**
     * 判断指定的文件类型在磁盘上的文件是否完整（已下载完毕）
     * 
     * @param context 上下文对象
     * @param type 资源文件的类型
     * @return 若该类型文件在磁盘上的存储完整，则返回true，否则返回false
     */
    public static boolean isFileComplete(Context context, int type) {
        boolean isComplete = false;
        
        // getUpdateInfo never returns null, so only resName needs testing.
        UpdateInfo updateInfo = DictInfoProvider.getUpdateInfo(context, AppHelper.getResourceName(type));
        if (!TextUtils.isEmpty(updateInfo.resName)) {   // 已存在该类型文件对应的版本信息
            String downloadUrl = updateInfo.downloadUrl;    // 在线存储地址
            String path = ""; // 该类型文件的本地存储路径
            String cacheDir = AppGlobals.storageRoot + "download/";
            // Every type derives the same path, the text after the last '/' of downloadUrl inside
            // the download cache: a downloadUrl ending in /p/a.zip gives
            // <storageRoot>download/a.zip, and one with no '/' gives lastIndexOf -1, so the whole
            // string is used.
            switch (type) {
                case 1:
                    path = cacheDir + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
                    break;
                     
                case 2:
                    path = cacheDir + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
                    break;
                    
                case 3:
                    path = cacheDir + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
                    break;
                    
                case 6:
                    path = cacheDir + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
                    break;
                    
                case 5:
                    path = cacheDir + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
                    break;
                    
                case 9:
                    path = cacheDir + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
                    break;
                    
                case 10:
                    path = cacheDir + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
                    break;
                case 8:
                    path = cacheDir + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
                    break;
                case 7:
                    path = cacheDir + downloadUrl.substring(downloadUrl.lastIndexOf("/") + 1, downloadUrl.length());
                    break;
                default:
                    DebugUtils.failWithCode(type);
                    break;
            }
            // This is the cache copy under download/, not the final or .tmp file under dict/ that
            // startDownload names.
            File file = new File(path); // 本地存储文件
            if (file.exists()) {
                // Completion is measured against downloadedSize as recorded in the row, not
                // totalSize, so the answer is right only while that count is kept in step with the
                // file.
                isComplete = file.length() == updateInfo.downloadedSize;  // 文件大小一致则为下载完毕
            }
        }   // 若不存在该类型文件对应的版本信息，则返回值默认是false（文件不完整）
        
        return isComplete;
    }
    
    /**
     * 暂停下载资源文件任务
     * 
     * @param context 上下文对象
     * @param type 资源文件的类型
     */
    public static void pauseDownload(Context context, int type) {
        // Forwards unchanged to PackageDownloader, as the methods below do.
        PackageDownloader.pauseDownload(context, type);
    }
    
    /**
     * 把下载资源文件任务转到前台（此后的广播不再标为后台）
     * 
     * @param type 资源文件的类型
     */
    public static void moveToForeground(int type) {
        PackageDownloader.moveToForeground(type);
    }
    
    /**
     * 启用源地址下载
     */
    public static void enableSource() {
        PackageDownloader.enableSource();
    }
    
    /**
     * 判断从源地址下载是否已启动
     */
    public static boolean isSource() {
        return PackageDownloader.isSource();
    }
    
    /**
     * The list comes straight from PackageDownloader and is not copied here.
     */
    public static List<Integer> getActiveTypes() {
        return PackageDownloader.getActiveTypes();
    }
    
}
