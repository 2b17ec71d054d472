/*
 * Runs one download of a package per thread. It retries an update check, then reads the expected
 * URL, sizes and checksum from DictInfoProvider. It fetches the archive over HTTP, resuming with a
 * Range request when a partial file on disk matches the recorded size, then verifies its MD5,
 * extracts it to targetPath and renames that to finalPath. A static map keyed by download type
 * holds each running task's DownloadState: run adds the entry under LOCK and removes it at the
 * end, while pauseDownload and moveToForeground change it from other threads. Progress is saved
 * per chunk and sent as start, step and finish broadcasts for both the download and the unzip.
 */
package com.kk.dict.download;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.provider.DictInfoProvider;
import com.kk.dict.manager.ciku.CikuPackageState;
import com.kk.dict.manager.audio.AudioPolicy;
import com.kk.dict.manager.guhanyu.DataManagerType10;
import com.kk.dict.manager.kangxi.DataManagerType7;
import com.kk.dict.manager.bishun.BishunRepository;
import com.kk.dict.manager.shuowen.DataManagerType6;
import com.kk.dict.manager.voice.DataManagerType2;
import com.kk.dict.manager.xiangjie.DataManagerType1;
import com.kk.dict.manager.ziyuan.DataManagerType9;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.AppHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 *下载并解压缩相关文件
 */
public class PackageDownloader extends Thread {

    /**
     * Shared monitor for sActiveTasks lookups and DownloadState flag changes. It is a static
     * string constant, so every instance and static method locks the same object.
     */
    private final static String LOCK = "synchronized_name";

    /**
     * Scale for progress values: steps run from 0 to 100, and both finished broadcasts send this
     * value.
     */
    private static final int MAX_PROGRESS = 100;

    /**
     * Running tasks by download type. An entry means a download for that type is in progress and
     * lets other threads reach its flags. The synchronized wrapper guards single calls; iteration
     * in getActiveTypes locks the map itself.
     */
    private static Map<Integer, DownloadState> sActiveTasks = Collections.synchronizedMap(new HashMap<Integer, DownloadState>());

    /**
     * Chunk size for both network reads and zip extraction. Each chunk can trigger a saved-size
     * write and a progress broadcast.
     */
    private static final int BUFFER_SIZE = 32768; //32kB

    private Context context;
    /**
     * The archive's file name is appended directly to this string, so it must end with a separator
     * to land inside the directory.
     */
    private String saveDir;
    /**
     * extractFlat writes the extracted data here; after success it is renamed to finalPath.
     */
    private String targetPath;
    /**
     * Installed location. An existing one is deleted, after its cached data is cleared, before the
     * rename.
     */
    private String finalPath;
    /**
     * Key into sActiveTasks and the switch statements. It is also turned into a resource name for
     * DictInfoProvider through AppHelper.getResourceName.
     */
    private int downloadType;
    private DownloadState state;

    /**
     * Only stores paths and flags; nothing runs until the thread is started. Every task starts not
     * paused.
     */
    public PackageDownloader(Context context, String saveDir, String targetPath, String finalPath, int downloadType, boolean upgrade, boolean background) {
        this.context = context;
        this.saveDir = saveDir;
        this.targetPath = targetPath;
        this.finalPath = finalPath;
        this.downloadType = downloadType;
        this.state = new DownloadState(false, background, upgrade);
    }

    @Override
    public void run() {
        // Thread.run does nothing here, since no Runnable is handed to the Thread constructor.
        super.run();
        // A second thread for a type already in sActiveTasks returns here, before registering. Two
        // threads that both pass this check meet again at the registration below.
        if (isRunning(downloadType)) return;

        //check for update at most twice, waiting a second between the tries
        int retryCount = 0;
        boolean checkUpdate;
        do {
            checkUpdate = UpdateChecker.checkUpdate(context, downloadType);
            // retryCount is 0 only on the first pass, so no sleep follows the second, final try. A
            // true result on the first try ends the loop with no sleep.
            if (!checkUpdate && retryCount < 1) {
                AppHelper.sleep(1000);
            }
        } while (++retryCount < 2 && !checkUpdate);

        // Read after the update check. Its resName, downloadUrl, downloadedSize, totalSize and md5
        // fields drive every later decision in run.
        DictInfoProvider.UpdateInfo info = DictInfoProvider.getUpdateInfo(context, AppHelper.getResourceName(downloadType));

        // Registration must come before the first broadcast: every broadcast helper sends nothing
        // when no state is registered for downloadType. Checked and registered in one step under
        // LOCK, so only one download per type runs at a time.
        synchronized (LOCK) {
            // Returning here leaves the other thread's entry and broadcasts untouched; this thread
            // sends nothing.
            if (isRunning(downloadType)) return;
            sActiveTasks.put(downloadType, state);
        }

        // Ends up as RESULT_OK, RESULT_STOPPED (the same value as RESULT_CANCELLED) or
        // RESULT_FAILED.
        int result;

        broadcastDownloadStart();

        //make sure save dir exists.
        File dir = new File(saveDir);
        // If the directory still cannot be made, opening the output file in downloadFile throws,
        // and that call returns RESULT_FAILED.
        if (!dir.exists()) dir.mkdirs();

        // An empty resName skips the download entirely and goes straight to a failed finished
        // broadcast.
        if (!TextUtils.isEmpty(info.resName)) {
            String href = info.downloadUrl;
            int lastSlash = href.lastIndexOf("/");
            // Takes the text after the last slash. For example, a URL ending in /files/a.zip saves
            // to saveDir + "a.zip". A URL with no slash keeps its whole text, since lastIndexOf
            // gives -1.
            String fileName = href.substring(lastSlash + 1, href.length());
            String savePath = saveDir + fileName;
            File file = new File(savePath);
            long downloaded = file.exists() ? file.length() : 0;
            // Resume only when the file length equals the size saved in DictInfoProvider. Any
            // mismatch, or an empty or missing file, restarts from byte 0, and FileOutputStream
            // then truncates the old file.
            if (downloaded > 0 && downloaded == info.downloadedSize) {
                //downloaded target file.
                if (downloaded == info.totalSize) {
                    //download complete.
                    result = RESULT_OK;
                } else {
                    // Resumes at offset downloaded. For example, 4000 of 10000 bytes on disk sends
                    // "Range: bytes=4000-".
                    result = downloadFile(href, downloadType, savePath, downloaded);
                }
            } else {
                //start download from the beginning.
                result = downloadFile(href, downloadType, savePath, 0);
            }

            //check md5
            String md5 = "";
            // Only a completed download is hashed. A missing file leaves md5 empty, which counts
            // as a mismatch.
            if (result == RESULT_OK) {
                //get md5
                if (file.exists()) {
                    md5 = AppHelper.getFileMd5(savePath);
                }
                // equalsIgnoreCase lets upper- and lower-case hex digits in the record match.
                if (TextUtils.isEmpty(md5) || !md5.equalsIgnoreCase(info.md5)) {
                    //delete the file since md5 mismatch.
                    file.delete();
                    result = RESULT_FAILED;
                }
            }

            // RESULT_FAILED here also covers MD5 mismatches, since the check above rewrites
            // result.
            switch (result) {
                case RESULT_OK: {
                    broadcastDownloadFinished(true);
                    broadcastUnzipStart();
                    // Only the listed types have an extractor. Any other type is reported through
                    // DebugUtils.failWithCode and ends as a failed unzip.
                    switch (downloadType) {
                        case 1:
                        case 2:
                        case 3:
                        case 5:
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 10:
                            // Every listed type goes through extractFlat, which writes file
                            // entries to targetPath itself rather than into a directory under it.
                            result = extractFlat(savePath, targetPath) ? RESULT_OK : RESULT_FAILED;
                            break;
                        default:
                            DebugUtils.failWithCode(downloadType);
                            result = RESULT_FAILED;
                            break;
                    }
                    // The archive is deleted whether extraction worked or not. After a failure the
                    // next run must download again, and the saved size is reset below to match.
                    file.delete();

                    //rename directory.
                    if (result == RESULT_OK) {
                        File target = new File(targetPath);
                        File des = new File(finalPath);
                        if (des.exists()) {
                            //需要清空相关的内存存储
                            clearDataForType(downloadType);
                            // The old install is deleted before renameTo, because File.renameTo
                            // onto an existing path behaves differently across platforms.
                            AppHelper.deleteFile(des);
                        }
                        // A successful rename leaves nothing at targetPath. A failed one leaves it
                        // in place and marks the whole install failed.
                        result = target.renameTo(des) ? RESULT_OK : RESULT_FAILED;
                    }

                    // The unzip-finished result also includes the rename step.
                    broadcastUnzipFinished(result == RESULT_OK);

                    if (result == RESULT_OK) {
                        DictInfoProvider.setInstalled(context, info.resName, true);
                    } else {
                        // Resetting the saved size keeps the record consistent with the archive
                        // deleted above, so no later run tries to resume it.
                        DictInfoProvider.setDownloadedSize(context, info.resName, 0);
                        DictInfoProvider.setInstalled(context, info.resName, false);
                    }
                }
                break;
                // A paused download keeps its partial file and saved size, so the next run can
                // resume it. pauseDownload has already sent its own broadcast.
                case RESULT_STOPPED: {
                    // do nothing.
                }
                break;
                case RESULT_FAILED: {
                    broadcastDownloadFinished(false);
                }
                break;
                default:
                    // Any other value is only reported through DebugUtils; no finished broadcast
                    // goes out.
                    DebugUtils.failWithCode(result);
                    break;
            }
        } else {
            broadcastDownloadFinished(false);
        }
        synchronized (LOCK) {
            // Unregistering comes last, so every broadcast above still finds the state. After
            // this, isRunning is false and a new thread for the type can register.
            sActiveTasks.remove(downloadType);
        }
    }

    /**
     * Only tests for presence. It is true from registration in run until removal at its end,
     * including the time after a pause until run returns.
     */
    public static boolean isRunning(int downloadType) {
        boolean exist = false;
        synchronized (LOCK) {
            exist = sActiveTasks.get(downloadType) != null;
        }
        return exist;
    }

    /**
     * Sets the flag the download loop polls before each write. The loop then stops with
     * RESULT_CANCELLED and run removes the entry. The pause broadcast is sent even when no task
     * for the type is registered.
     */
    public static void pauseDownload(Context context, int downloadType) {
        synchronized (LOCK) {
            DownloadState state = sActiveTasks.get(downloadType);
            if (state != null) {
                state.paused = true;
            }
        }
        Intent intent = new Intent("com.kk.dict.cidian.action.broadcast_download_pause");
        intent.putExtra("param_download_type", downloadType);
        context.sendBroadcast(intent);
    }

    /**
     * Only later broadcasts carry background=false; ones already sent keep the old value. Does
     * nothing if no task for the type is registered.
     */
    public static void moveToForeground(int downloadType) {
        synchronized (LOCK) {
            DownloadState state = sActiveTasks.get(downloadType);
            if (state != null) {
                state.background = false;
            }
        }
    }

    /**
     * An unregistered type counts as not paused, so the loop keeps going.
     */
    private boolean isPaused(int downloadType) {
        boolean isPaused = false;
        synchronized (LOCK) {
            DownloadState state = sActiveTasks.get(downloadType);
            if (state != null) {
                isPaused = state.paused;
            }
        }
        return isPaused;
    }

    /**
     * Returns the part after the last slash, or the whole name when there is none. For example,
     * "dir/a.dat" gives "a.dat".
     */
    private String getFileName(String name) {
        int lastDot = name.lastIndexOf("/");
        return name.substring(lastDot + 1, name.length());
    }

    /**
     * Result codes shared by downloadFile and run. Because RESULT_STOPPED equals RESULT_CANCELLED,
     * a paused download matches the RESULT_STOPPED case in run.
     */
    private static final int RESULT_OK = 1;
    private static final int RESULT_CANCELLED = 2;
    private static final int RESULT_FAILED = 3;
    private static final int RESULT_STOPPED = RESULT_CANCELLED;

    /**
     * Returns RESULT_OK only when the bytes read reach the expected total, and RESULT_CANCELLED on
     * pause. It returns RESULT_FAILED for any response code other than 200 or 206, an unknown
     * length, a stream that ends short, or any exception.
     */
    private int downloadFile(String url, int downloadType, String savePath, long downloaded) {
        int result = RESULT_FAILED;
        try {
            URL fURL = new URL(url);
            HttpURLConnection httpConnection = (HttpURLConnection) fURL.openConnection();
            httpConnection.setRequestMethod("GET");
            if (downloaded > 0) {
                // The open-ended range asks for everything from byte downloaded onward; a 206
                // reply then carries only the remaining bytes.
                httpConnection.setRequestProperty("Range", "bytes=" + downloaded + "-");
            }
            httpConnection.setConnectTimeout(30000);

            // getResponseCode sends the request. The code is logged together with the source flag
            // before it is checked.
            int requestCode = httpConnection.getResponseCode();

            EventLogger.logEvent(context, "download_package_request", "download_package_request_key", String.valueOf(requestCode), "download_package_issource", String.valueOf(isSource()));

            if (requestCode != HttpURLConnection.HTTP_OK
                    && requestCode != HttpURLConnection.HTTP_PARTIAL) {
                // Returns before any output is opened, so the partial file on disk stays as it
                // was.
                return result;
            }
            // A 200 answer ignores the Range and carries the whole file, so it is written from the
            // start.
            if (requestCode == HttpURLConnection.HTTP_OK) {
                downloaded = 0;
            }

            InputStream input = httpConnection.getInputStream();

            FileOutputStream out = null;
            RandomAccessFile rf = null;
            if (downloaded > 0) {
                // openForAppend opens without truncating and seeks to downloaded, so new bytes
                // follow the existing ones.
                rf = openForAppend(savePath, downloaded);
            } else {
                out = new FileOutputStream(savePath);
            }

            int progress = 0;
            // This is the length of this response only; for a 206 it is the remaining bytes, so
            // the full size is fileSize + downloaded. A value of -1 (unknown) or 0 skips the loop
            // and fails.
            int fileSize = httpConnection.getContentLength();

            if (fileSize > 0) {
                long totalBytesRead = downloaded;

                int byteRead = 0;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((byteRead = input.read(buffer)) != -1) {
                    // The pause is checked after a read and before its write, so the last bytes
                    // read are dropped and not counted; the saved size matches the bytes actually
                    // written.
                    if (isPaused(downloadType)) {
                        result = RESULT_CANCELLED;
                        break;
                    } else {
                        if (downloaded <= 0) {
                            out.write(buffer, 0, byteRead);
                        } else {
                            rf.write(buffer, 0, byteRead);
                        }
                    }

                    totalBytesRead += byteRead;

                    //save progress
                    DictInfoProvider.setDownloadedSize(context, AppHelper.getResourceName(downloadType), (int) totalBytesRead);

                    // Success needs an exact match. For example, resuming at 4000 with fileSize
                    // 6000 finishes at a total of 10000.
                    if (totalBytesRead == (fileSize + downloaded)) {
                        result = RESULT_OK;
                    }

                    int oldProgress = progress;
                    // Percent of the whole file, not of this response. In the same example, 2000
                    // bytes into the reply gives 6000*100/10000 = 60. Only a rise is broadcast, so
                    // at most 100 steps go out.
                    progress = (int) (totalBytesRead * MAX_PROGRESS / (fileSize + downloaded));
                    if (progress > oldProgress) {
                        broadcastDownloadStep(progress);
                    }
                }
            } else {
                result = RESULT_FAILED;
            }
            if (downloaded <= 0) {
                // Closes whichever of the two outputs was opened, matching the branch above.
                out.flush();
                out.close();
            } else {
                rf.close();
            }

            input.close();
        } catch (Exception e) {
            // Logs this catch site's file and line, taken from a new Throwable's top frame. It
            // then logs a request event with code -1 and the exception text.
            StackTraceElement s = new Throwable().getStackTrace()[0];
            EventLogger.logError(s.getFileName() + ":" + s.getLineNumber(), e.toString());
            EventLogger.logEvent(context, "download_package_request", "download_package_request_key", "-1", "download_package_message", e.toString());
            result = RESULT_FAILED;
        }

        return result;
    }

    /**
     * Opens for read-write without truncating and positions at start. It returns null after
     * logging if opening or seeking fails, and downloadFile then fails through its catch block.
     */
    private RandomAccessFile openForAppend(String path, long start) {
        RandomAccessFile fileOutputStream = null;
        try {
            fileOutputStream = new RandomAccessFile(new File(path), "rw");
            fileOutputStream.seek(start);
        } catch (FileNotFoundException e) {
            StackTraceElement s = new Throwable().getStackTrace()[0];
            EventLogger.logError(s.getFileName() + ":" + s.getLineNumber(), e.toString());
            fileOutputStream = null;
        } catch (IOException e) {
            StackTraceElement s = new Throwable().getStackTrace()[0];
            EventLogger.logError(s.getFileName() + ":" + s.getLineNumber(), e.toString());
            fileOutputStream = null;
        }
        return fileOutputStream;
    }

    /**
     * Writes every file entry into the directory target under the name after its last slash,
     * replacing any file of that name. Directory entries only make sure target exists. Returns
     * false after logging on any exception.
     */
    private boolean extractWithDirs(String source, String target) {
        boolean success = false;
        try {
            ZipFile zipFile = new ZipFile(source);
            long totalUncompressedSize = totalUncompressedSize(zipFile);
            long totalBytesRead = 0;
            int oldProgress = 0;
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {

                ZipEntry entry = (ZipEntry) entries.nextElement();
                if (entry.isDirectory()) {
                    (new File(target)).mkdirs();
                    continue;
                }
                // Flattening by getFileName means entries keep no folders of their own under
                // target.
                String targetPath = target + "/" + getFileName(entry.getName());
                File targetFile = new File(targetPath);
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                OutputStream os = new BufferedOutputStream(new FileOutputStream(targetFile));
                InputStream is = new BufferedInputStream(zipFile.getInputStream(entry));

                int byteRead = 0;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((byteRead = is.read(buffer)) != -1) {
                    // Read (potentially compressed) stream, then write uncompressed.
                    os.write(buffer, 0, byteRead);

                    totalBytesRead += byteRead;

                    //对于解压，使用未解压的大小进行baseline进行计算progress
                    int uncompressedProgress = (int) (totalBytesRead * MAX_PROGRESS / totalUncompressedSize);
                    if (uncompressedProgress > oldProgress) {
                        oldProgress = uncompressedProgress;
                        broadcastUnzipStep(oldProgress);
                    }
                }
                is.close();
                os.flush();
                os.close();
            }
            zipFile.close();
            success = true;
        } catch (Exception e) {
            StackTraceElement s = new Throwable().getStackTrace()[0];
            EventLogger.logError(s.getFileName() + ":" + s.getLineNumber(), e.toString());
            success = false;
        }

        return success;
    }

    /**
     * Writes the data of each file entry to the single path target, deleting any file there before
     * each entry; directory entries are skipped. Returns true only if every entry and the close
     * complete, and false after logging any exception.
     */
    private boolean extractFlat(String source, String target) {
        boolean success = false;
        try {
            ZipFile zipFile = new ZipFile(source);
            long totalUncompressedSize = totalUncompressedSize(zipFile);
            long totalBytesRead = 0;
            int oldProgress = 0;
            ZipEntry entry;
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                entry = (ZipEntry) entries.nextElement();
                if (entry.isDirectory()) {
                    continue;
                }
                File targetFile = new File(target);
                if (targetFile.exists()) {
                    targetFile.delete();
                }
                OutputStream os = new BufferedOutputStream(new FileOutputStream(targetFile));
                InputStream is = new BufferedInputStream(zipFile.getInputStream(entry));

                int byteRead = 0;
                byte[] buffer = new byte[BUFFER_SIZE];
                while ((byteRead = is.read(buffer)) != -1) {
                    // Read (potentially compressed) stream, then write uncompressed.
                    os.write(buffer, 0, byteRead);
                    totalBytesRead += byteRead;

                    //对于解压，使用未解压的大小进行baseline进行计算progress
                    int uncompressedProgress = (int) (totalBytesRead * MAX_PROGRESS / totalUncompressedSize);
                    // totalBytesRead and oldProgress are not reset per entry, so progress keeps
                    // rising across entries instead of restarting at 0.
                    if (uncompressedProgress > oldProgress) {
                        oldProgress = uncompressedProgress;
                        broadcastUnzipStep(oldProgress);
                    }
                }
                is.close();
                os.flush();
                os.close();
            }
            zipFile.close();
            success = true;
        } catch (Exception e) {
            StackTraceElement s = new Throwable().getStackTrace()[0];
            EventLogger.logError(s.getFileName() + ":" + s.getLineNumber(), e.toString());
            success = false;
        }

        return success;
    }

    /**
     * Sums ZipEntry.getSize over file entries only. Both extractors use the sum as the 100 percent
     * baseline for unzip progress.
     */
    private long totalUncompressedSize(ZipFile zipFile) {
        long size = 0;
        Enumeration<?> e = zipFile.entries();
        while (e.hasMoreElements()) {
            ZipEntry entry = (ZipEntry) e.nextElement();
            if (!entry.isDirectory()) {
                size += entry.getSize();
            }
        }
        return size;
    }

    /**
     * Set by enableSource and never cleared here; it is only read for logged request events. It is
     * volatile, so a download thread sees a change made on another thread.
     */
    private static volatile boolean sFromSource = false;

    public static void enableSource() {
        sFromSource = true;
    }

    public static boolean isSource() {
        return sFromSource;
    }

    /**
     * Each type maps to one singleton whose clear runs before the installed files are deleted. The
     * handled types are the same ones run extracts; others are reported through DebugUtils.
     */
    private void clearDataForType(int downloadType) {
        switch (downloadType) {
            case 1:
                DataManagerType1.getInstance().clear();
                break;
            case 2:
                DataManagerType2.getInstance().clear();
                break;
            case 3:
                CikuPackageState.getInstance().clear();
                break;
            case 5:
                BishunRepository.getInstance().clear();
                break;
            case 6:
                DataManagerType6.getInstance().clear();
                break;
            case 7:
                DataManagerType7.getInstance().clear();
                break;
            case 8:
                AudioPolicy.getInstance().clear();
                break;
            case 9:
                DataManagerType9.getInstance().clear();
                break;
            case 10:
                DataManagerType10.getInstance().clear();
                break;
            default:
                DebugUtils.failWithCode(downloadType);
                break;
        }
    }

    /**
     * Copies the keys while holding the map's own monitor, which the synchronized wrapper needs
     * for iteration. Callers get a snapshot that later registrations do not change.
     */
    public static List<Integer> getActiveTypes() {
        List<Integer> activeTaskes = new ArrayList<Integer>();
        Set<Integer> keys = sActiveTasks.keySet();
        synchronized (sActiveTasks) {
            for (Integer key : keys) {
                activeTaskes.add(key);
            }
        }
        return activeTaskes;
    }

    /**
     * Per-task flags. paused and background are changed by other threads through pauseDownload and
     * moveToForeground under LOCK. upgrade is fixed at construction.
     */
    private class DownloadState {
        public boolean paused;
        public boolean background;
        public boolean upgrade;

        public DownloadState(boolean paused, boolean background, boolean upgrade) {
            this.paused = paused;
            this.background = background;
            this.upgrade = upgrade;
        }
    }

    /**
     * A missing entry suppresses the broadcast. Step 0 with result true marks the start.
     */
    private void broadcastDownloadStart() {
        DownloadState downloadState = sActiveTasks.get(downloadType);
        if (downloadState != null) {
            Intent intent = new Intent("com.kk.dict.cidian.action.broadcast_download_start");
            intent.putExtra("param_download_type", downloadType);
            intent.putExtra("param_download_step", 0);
            intent.putExtra("param_download_result", true);
            intent.putExtra("param_download_upgrade", downloadState.upgrade);
            intent.putExtra("param_download_background", downloadState.background);
            context.sendBroadcast(intent);
        }
    }

    private void broadcastDownloadStep(int progress) {
        // The state is looked up before taking LOCK; only the paused flag and the send happen
        // inside it.
        DownloadState downloadState = sActiveTasks.get(downloadType);
        // Checked and sent under LOCK, so no step follows the pause broadcast and shows the row
        // as downloading again.
        synchronized (LOCK) {
            if (downloadState != null && !downloadState.paused) {
                Intent intent = new Intent("com.kk.dict.cidian.action.broadcast_download_step");
                intent.putExtra("param_download_type", downloadType);
                intent.putExtra("param_download_step", progress);
                intent.putExtra("param_download_result", true);
                intent.putExtra("param_download_upgrade", downloadState.upgrade);
                intent.putExtra("param_download_background", downloadState.background);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * The step is always MAX_PROGRESS, so a failure also shows a full step, with result false.
     */
    private void broadcastDownloadFinished(boolean result) {
        DownloadState downloadState = sActiveTasks.get(downloadType);
        if (downloadState != null) {
            Intent intent = new Intent("com.kk.dict.cidian.action.broadcast_download_finished");
            intent.putExtra("param_download_type", downloadType);
            intent.putExtra("param_download_step", MAX_PROGRESS);
            intent.putExtra("param_download_result", result);
            intent.putExtra("param_download_upgrade", downloadState.upgrade);
            intent.putExtra("param_download_background", downloadState.background);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Unzip broadcasts use their own action and param_unzip_ extra keys, carrying the same upgrade
     * and background flags as the download ones.
     */
    private void broadcastUnzipStart() {
        DownloadState downloadState = sActiveTasks.get(downloadType);
        if (downloadState != null) {
            Intent intent = new Intent("com.kk.dict.cidian.action.broadcast_unzip_start");
            intent.putExtra("param_unzip_type", downloadType);
            intent.putExtra("param_unzip_step", 0);
            intent.putExtra("param_unzip_result", true);
            intent.putExtra("param_unzip_upgrade", downloadState.upgrade);
            intent.putExtra("param_unzip_background", downloadState.background);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Unlike download steps, this does not check paused; extraction never polls the pause flag.
     */
    private void broadcastUnzipStep(int progress) {
        DownloadState downloadState = sActiveTasks.get(downloadType);
        if (downloadState != null) {
            Intent intent = new Intent("com.kk.dict.cidian.action.broadcast_unzip_step");
            intent.putExtra("param_unzip_type", downloadType);
            intent.putExtra("param_unzip_step", progress);
            intent.putExtra("param_unzip_result", true);
            intent.putExtra("param_unzip_upgrade", downloadState.upgrade);
            intent.putExtra("param_unzip_background", downloadState.background);
            context.sendBroadcast(intent);
        }
    }

    /**
     * run passes the combined outcome of extraction and the rename into finalPath.
     */
    private void broadcastUnzipFinished(boolean result) {
        DownloadState downloadState = sActiveTasks.get(downloadType);
        if (downloadState != null) {
            Intent intent = new Intent("com.kk.dict.cidian.action.broadcast_unzip_finished");
            intent.putExtra("param_unzip_type", downloadType);
            intent.putExtra("param_unzip_step", MAX_PROGRESS);
            intent.putExtra("param_unzip_result", result);
            intent.putExtra("param_unzip_upgrade", downloadState.upgrade);
            intent.putExtra("param_unzip_background", downloadState.background);
            context.sendBroadcast(intent);
        }
    }
}
