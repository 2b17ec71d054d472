/*
 * Queries a server for the latest version of each resource type and records the result in local
 * storage through DictInfoProvider. startUpdate runs a background thread that checks types 1, 2,
 * 3, 10, 5, 6, 7, 8 and 9 in turn, waits 30 seconds and then starts UnzipManager. Each check
 * builds a GET URL with a digest token, fetches the body, parses the JSON into an UpdateInfo and
 * merges it with the stored record. A static flag reports whether a check is in progress, and
 * checkUpdate runs the same check for a single type on the caller's thread.
 */
package com.kk.dict.download;

import android.content.Context;
import android.text.TextUtils;

import com.kk.dict.cidian.provider.DictInfoProvider;
import com.kk.dict.cidian.provider.DictInfoProvider.UpdateInfo;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.analytics.EventLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * 更新检查器，用于访问后台提供的服务，获取最新资源文件的版本信息
 */

public class UpdateChecker {
    
    /* 与更新请求相关的常量 */
    private static final String APP_NAME = "YOUR_APP_ID";             // app名称
    /**
     * Appended last to the string digested in buildUrl, but never sent as a query parameter
     * itself.
     */
    private static final String SECRET_KEY = "YOUR_SECRET_KEY";      // token计算密钥
    
    /* 服务器返回消息中的字段名称 */
    private static final String KEY_STATUS = "status";
    private static final String KEY_DATA = "data";
    private static final String KEY_APP_NAME = "appName";
    private static final String KEY_RES_NAME = "resName";
    private static final String KEY_VERSION_CODE = "versionCode";
    private static final String KEY_SUPPORT_VERSION = "supportVersion";
    private static final String KEY_USER_VERSION = "userVersion";
    private static final String KEY_UPDATE_CONTENT = "updateContent";
    private static final String KEY_DOWNLOAD_URL = "downloadUrl";
    private static final String KEY_SIZE = "size";
    private static final String KEY_MD5 = "md5";

    // 查询版本信息的url地址
    private static final String QUERY_URL = "https://api.example/client/query.do?";
    /**
     * Used in place of QUERY_URL whenever DownloadManager.isSource() is true; the same check also
     * loosens the save rule in updateResource.
     */
    private static final String SOURCE_QUERY_URL = "https://api.example/client/query2.do?";
    
    /* 查询URL的参数名称 */
    private static final String PARAM_APP = "app";
    private static final String PARAM_RESOURCE = "resource";
    private static final String PARAM_VERSION_CODE = "versionCode";
    private static final String PARAM_SUPPORT_VERSION = "supportVersion";
    private static final String PARAM_CHANNEL = "channel";
    private static final String PARAM_MID = "mid";
    private static final String PARAM_TOKEN = "token";
    
    /**
     * A plain boolean rather than a count: it is set and cleared around each check, so the end of
     * any check clears it.
     */
    private static boolean checking;    // 正在检查更新的标志
    
    /**
     * 启动检查更新线程
     */
    public static void startUpdate(Context context) {
        Thread updateThread = new UpdateThread(context);
        updateThread.start();
    }
    
    /**
     * 检查是否有更新版本可用
     * 
     * @param context  app上下文
     * @param type 资源文件类型
     * @return 查询是否成功
     */
    public static boolean checkUpdate(Context context, int type) {
        // Returns true whenever the reply parsed into an UpdateInfo, even when updateResource
        // saved nothing.
        checking = true;
        boolean success = updateResource(context, type);
        checking = false;
        return success;
    }
    
    /**
     * 判断是否正在检查更新
     * 
     * @return 返回检查更新的状态
     */
    public static boolean isChecking() {
        return checking;
    }
    
    /**
     * 取消更新操作，注销自动解压的广播接收者
     */
    public static void cancelUpdate() {
        UnzipManager.release();
    }
    
    /* ----------------------------------- 以下无需关注 ----------------------------------- */
    
    /**
     * 用于版本检查的内部线程
     */
    private static class UpdateThread extends Thread {
        
        private Context context;
        
        public UpdateThread(Context context) {
            this.context = context;
        }
        
        @Override
        public void run() {
            super.run();
            checking = true;                          // 版本检查开始
            // Each call stands alone. A failed request for one type does not stop the others, and
            // the return values are ignored.
            updateResource(context, 1);
            updateResource(context, 2);
            updateResource(context, 3);
            updateResource(context, 10);
            updateResource(context, 5);
            updateResource(context, 6);
            updateResource(context, 7);
            updateResource(context, 8);
            updateResource(context, 9);
            checking = false;                         // 版本检查结束
            // This wait runs on the background thread, so it only delays the start of automatic
            // downloads.
            AppHelper.sleep(30000);
            UnzipManager.init(context); // 版本检查完毕，启动自动解压功能
        }
        
    }
    
    /**
     * 更新资源文件的版本信息，版本信息更新到本地配置文件中
     * 
     * @param context app上下文
     * @param type 要更新的资源文件类型
     * @return 向服务端发送请求是否成功
     */
    private static boolean updateResource(Context context, int type) {
        boolean success = false;
        String versionUrl = UpdateChecker.buildUrl(type, AppHelper.getVersionCode(type)); // 版本信息查询地址
        String versionMessage = UpdateChecker.fetchResponse(context, versionUrl);         // 请求服务器获取版本信息
        UpdateInfo remoteInfo = UpdateChecker.parseUpdateInfo(versionMessage);            // 解析JSON格式版本信息
        if (remoteInfo != null) {
            success = true;
            String fileName = AppHelper.getResourceName(type);
            UpdateInfo localInfo = DictInfoProvider.getUpdateInfo(context, fileName);          // 从本地存储读取本地资源文件版本信息
            // An empty resName in the stored record means nothing has been saved for this resource
            // yet. The remote version is then saved as the local version too, with zero downloaded
            // size.
            if (TextUtils.isEmpty(localInfo.resName)) {     // 本地不存在该资源文件的版本信息，需要添加
                remoteInfo.localVersion = remoteInfo.versionCode;
                remoteInfo.downloadedSize = 0;
                remoteInfo.downloading = false;
                DictInfoProvider.saveUpdateInfo(context, remoteInfo);      // 将版本信息保存到本地
                
            } else {    // 本地已有版本信息，仅仅需要更新版本信息
                // Example: a stored localVersion of 3 and a remote versionCode of 4 lead to a
                // save; a versionCode of 3 does not, unless isSource() is true. Nothing is saved
                // while that type is downloading, so its downloaded size and flag are not reset to
                // zero here.
                if (remoteInfo.versionCode > localInfo.localVersion || DownloadManager.isSource()) {
                    if (!DownloadManager.isDownloading(type)) {
                        // localVersion takes the stored versionCode, the last version the server
                        // announced, and not the stored localVersion.
                        remoteInfo.localVersion = localInfo.versionCode;
                        remoteInfo.downloadedSize = 0;
                        remoteInfo.downloading = false;
                        DictInfoProvider.saveUpdateInfo(context, fileName, remoteInfo);    // 将版本信息保存到本地
                    }                    
                }
            }
        }
        return success;
    }
    
    /**
     * 获取查询某个资源文件的URL地址
     * 
     * @param type 资源文件类型
     * @return 返回对应的资源文件版本信息查询URL
     */
    private static String buildUrl(int type, int version) {
        String fileName = AppHelper.getResourceName(type);     // 资源文件名称
        int supportVersion = supportVersionOf(type);    // 该资源文件的支持版本号
        // The token is the digest of the app name, resource name, version, support version and key
        // joined with no separators. For version 4 and support version 2, the digits 42 appear in
        // that order in the middle of the string.
        String rawToken = APP_NAME + fileName + version + supportVersion + SECRET_KEY;
        String token = AppHelper.digest(rawToken.getBytes());    // 计算token
        String url = QUERY_URL;
        if (DownloadManager.isSource()) url = SOURCE_QUERY_URL;
        StringBuilder sb = new StringBuilder();
        sb.append(url);
        sb.append(PARAM_APP + "=" + APP_NAME);
        sb.append("&" + PARAM_RESOURCE + "=" + fileName);
        sb.append("&" + PARAM_VERSION_CODE + "=" + version);
        sb.append("&" + PARAM_SUPPORT_VERSION + "=" + supportVersion);
        // channel and mid are always sent empty and are not part of the token.
        sb.append("&" + PARAM_CHANNEL + "=");
        sb.append("&" + PARAM_MID + "=");
        sb.append("&" + PARAM_TOKEN + "=" + token);
        return sb.toString();
    }
    
    /**
     * 获取资源文件的支持版本号
     * 
     * @param type 资源文件的类型
     * @return 返回资源文件的支持版本号
     */
    private static int supportVersionOf(int type) {
        int supportVersion = 1;
        // Types 6, 7, 9 and 10 yield 1, the same as the initial value, but have their own cases so
        // they avoid the default branch. Any unlisted type goes to DebugUtils.failWithCode and
        // then returns 1 if that call returns.
        switch (type) {
            case 1:
                supportVersion = 2;
                break;
             
            case 2:
                supportVersion = 2;
                break;
                
            case 3:
                supportVersion = 3;
                break;
                
            case 5:
                supportVersion = 2;
                break;
                
            case 6:
                supportVersion = 1;
                break;
                
            case 7:
                supportVersion = 1;
                break;
                
            case 8:
                supportVersion = 2;
                break;
            case 9:
                supportVersion = 1;
                break;
            case 10:
                supportVersion = 1;
                break;
            default:
                DebugUtils.failWithCode(type);
                break;
        }
        return supportVersion;
    }
    
    /**
     * 从文件版本信息JSON字符串中提取资源文件版本信息，并放到UpdateInfo类的对象中
     * 
     * @param message 服务端返回的文件版本信息JSON字符串
     * @return 默认值：null
     */
    private static UpdateInfo parseUpdateInfo(String message) {
        UpdateInfo updateInfo = null;
        // An empty body, which fetchResponse returns on any failure or non-200 reply, gives null
        // without parsing.
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject messageObject = new JSONObject(message);
                int status = messageObject.getInt(KEY_STATUS);
                // Only a status of 200 in the body is accepted; any other status returns null
                // without logging.
                if (status == 200) {
                    JSONObject dataObject = messageObject.getJSONObject(KEY_DATA);
                    String appName = dataObject.getString(KEY_APP_NAME);
                    // A missing appName key throws and is caught, while an empty one gives null;
                    // appName itself is never stored.
                    if (!TextUtils.isEmpty(appName)) {
                        updateInfo = new UpdateInfo();
                        // A missing or wrongly typed field in this list throws, and the catch
                        // turns that into null, so a reply is used only when every field is
                        // present.
                        updateInfo.resName = dataObject.getString(KEY_RES_NAME);
                        updateInfo.versionCode = dataObject.getInt(KEY_VERSION_CODE);
                        updateInfo.supportVersion = dataObject.getInt(KEY_SUPPORT_VERSION);
                        updateInfo.userVersion = dataObject.getString(KEY_USER_VERSION);
                        updateInfo.updateContent = dataObject.getString(KEY_UPDATE_CONTENT);
                        updateInfo.downloadUrl = dataObject.getString(KEY_DOWNLOAD_URL);
                        updateInfo.totalSize = dataObject.getInt(KEY_SIZE);
                        updateInfo.md5 = dataObject.getString(KEY_MD5);
                    }
                }
            } catch (Exception e) { // 记录错误并返回null
                updateInfo = null;
                // The logged location comes from a new Throwable, so it names this line in this
                // method, not the place inside the JSON code where the error was thrown.
                StackTraceElement[] elements = new Throwable().getStackTrace();
                EventLogger.logError(elements[0].getFileName() + ":" + elements[0].getLineNumber(), e.toString());
            }
        }
        return updateInfo;
    }
    
    /**
     * 请求服务器并返回响应内容，同时记录服务器返回的响应码。
     * 请求失败时返回空字符串。
     */
    private static String fetchResponse(Context context, String queryUrl) {
        String response = "";
        try {
            URL url = new URL(queryUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            // getResponseCode sends the request, and its code is logged for every reply, success
            // or not, together with isSource().
            int responseCode = connection.getResponseCode();
            EventLogger.logEvent(context, "request_package",
                    "request_package_key", String.valueOf(responseCode),
                    "request_package_issource", String.valueOf(DownloadManager.isSource()));
            // Any non-200 reply leaves the empty string, which parseUpdateInfo treats as no data.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                StringBuffer result = new StringBuffer();
                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without their line breaks, which does not change how the
                    // JSON parses.
                    result.append(line);
                }
                response = result.toString();
                reader.close();
            }
        } catch (Exception e) {
            StackTraceElement[] elements = new Throwable().getStackTrace();
            EventLogger.logError(elements[0].getFileName() + ":" + elements[0].getLineNumber(), e.toString());
            // On an exception the event is logged with response code -1 and the exception text,
            // and the empty string is returned.
            EventLogger.logEvent(context, "request_package",
                    "request_package_key", "-1",
                    "request_package_message", e.toString(),
                    "request_package_issource", String.valueOf(DownloadManager.isSource()));
        }
        return response;
    }
    
}
