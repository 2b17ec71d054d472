/*
 * Shows one row per downloadable dictionary package and lets the user download, pause, continue,
 * upgrade, delete and relocate those packages, handing the download work to DownloadManager and
 * the file work to AppHelper. Each package is identified by an integer type code (1, 2, 3, 5, 6,
 * 7, 8, 9, 10), and every row has the same eight views, which applyItemState sets from one of the
 * STATE_ constants. Rows first get their state from getDownloadState in onCreate. After that,
 * DownloadStateReceiver moves them between states as the download, unzip, delete and pause
 * broadcasts arrive, storing percent values in per-package progress fields that the row renderers
 * read. User actions on a mobile data network first pass through a yes/no ConfirmDialog, other
 * connected networks call DownloadManager directly, and moving the whole package directory between
 * storage volumes runs in MovePackageTask off the main thread.
 */
package com.kk.dict.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.kk.dict.cidian.R;
import com.kk.dict.cidian.provider.AppSettings;
import com.kk.dict.manager.ciku.CikuPackageState;
import com.kk.dict.download.DownloadManager;
import com.kk.dict.analytics.EventLogger;
import com.kk.dict.utils.AppGlobals;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.NetworkUtils;
import com.kk.dict.utils.StorageUtils;
import com.kk.dict.view.ConfirmDialog;
import com.kk.dict.view.ConfirmPopup;
import com.kk.dict.view.StoragePickerDialog;

import java.io.File;
import java.util.List;

/**
 * Implements three listener interfaces itself, so onClick, onCheckedChanged and the storage picker
 * callback all arrive on this one instance. onClick tells sources apart by comparing the clicked
 * view against the stored fields, so every clickable view must have its field assigned in
 * initViews before setListeners runs; otherwise the comparison never matches and the tap does
 * nothing.
 */
public class DownloadActivity extends BaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, StoragePickerDialog.StorageSelectListener {

    // State constants
    private static final int STATE_UNKNOWN = 0;
    /**
     * Row states understood by applyItemState. They are only compared in switch statements, so the
     * numbers carry no order, and 5 and 8 are not used by any constant. STATE_UNKNOWN has no case
     * in applyItemState, so passing it, or any other unlisted value, takes the default branch and
     * reaches DebugUtils.failWithCode.
     */
    private static final int STATE_NOT_DOWNLOADED = 1;
    static final int STATE_DOWNLOADING = 2;
    private static final int STATE_PAUSED = 3;
    private static final int STATE_DELETE_FAILED = 4;
    private static final int STATE_UNZIPPING = 6;
    private static final int STATE_COMPLETE = 7;
    private static final int STATE_DELETING = 9;
    private static final int STATE_UPGRADABLE = 10;

    // UI views
    private Button titleButton;
    /**
     * Its checked state mirrors AppSettings.isAutoDownloadEnabled; refreshAllStates writes the
     * stored value in, and onCheckedChanged writes user changes back.
     */
    private ToggleButton autoDownloadToggle;
    /**
     * Tapping this layout starts the storage picker flow handled in onClick.
     */
    private RelativeLayout downloadPathLayout;
    /**
     * Shows the current storage root with the kkdict_cidian directory appended, set by
     * updatePathText at creation and again after a successful move.
     */
    private TextView sdcardUsageText;

    // 详解
    private View xiangjiePackage;
    /**
     * Every package row in this class has the same eight views, later handed to applyItemState as
     * parameters: the row container (long press asks to delete), a status line, download, continue
     * and upgrade icons, a download progress bar and step text (both tap-to-pause while
     * downloading), and a delete progress bar.
     */
    private TextView xiangjieStatusText;
    private ImageView xiangjieDownloadIcon;
    private ProgressBar xiangjieDownloadProgress;
    private TextView xiangjieStepText;
    private ProgressBar xiangjieDeleteProgress;
    private ImageView xiangjieContinueIcon;
    private ImageView xiangjieUpgradeIcon;

    // 古汉语词典
    private View guhanyuPackage;
    private TextView guhanyuStatusText;
    private ImageView guhanyuDownloadIcon;
    private ProgressBar guhanyuDownloadProgress;
    private TextView guhanyuStepText;
    private ProgressBar guhanyuDeleteProgress;
    private ImageView guhanyuContinueIcon;
    private ImageView guhanyuUpgradeIcon;

    // 词典
    private View cikuPackage;
    private TextView cikuStatusText;
    private ImageView cikuDownloadIcon;
    private ProgressBar cikuDownloadProgress;
    private TextView cikuStepText;
    private ProgressBar cikuDeleteProgress;
    private ImageView cikuContinueIcon;
    private ImageView cikuUpgradeIcon;

    // 语音
    private View voicePackage;
    private TextView voiceStatusText;
    private ImageView voiceDownloadIcon;
    private ProgressBar voiceDownloadProgress;
    private TextView voiceStepText;
    private ProgressBar voiceDeleteProgress;
    private ImageView voiceContinueIcon;
    private ImageView voiceUpgradeIcon;

    // 动画
    private View moviePackage;
    private TextView movieStatusText;
    private ImageView movieDownloadIcon;
    private ProgressBar movieDownloadProgress;
    private TextView movieStepText;
    private ProgressBar movieDeleteProgress;
    private ImageView movieContinueIcon;
    private ImageView movieUpgradeIcon;

    // 康熙
    private View kangxiPackage;
    private TextView kangxiStatusText;
    private ImageView kangxiDownloadIcon;
    private ProgressBar kangxiDownloadProgress;
    private TextView kangxiStepText;
    private ProgressBar kangxiDeleteProgress;
    private ImageView kangxiContinueIcon;
    private ImageView kangxiUpgradeIcon;

    // 说文
    private View shuowenPackage;
    private TextView shuowenStatusText;
    private ImageView shuowenDownloadIcon;
    private ProgressBar shuowenDownloadProgress;
    private TextView shuowenStepText;
    private ProgressBar shuowenDeleteProgress;
    private ImageView shuowenContinueIcon;
    private ImageView shuowenUpgradeIcon;

    // 词库全量
    private View cikuFullPackage;
    /**
     * The full word library row uses type 8. Its download, continue and upgrade icons go through
     * the requestCikuFull methods, which can also start the word library package of type 3, while
     * its pause tap calls DownloadManager directly with 8.
     */
    private TextView cikuFullStatusText;
    private ImageView cikuFullDownloadIcon;
    private ProgressBar cikuFullDownloadProgress;
    private TextView cikuFullStepText;
    private ProgressBar cikuFullDeleteProgress;
    private ImageView cikuFullContinueIcon;
    private ImageView cikuFullUpgradeIcon;

    // 字源字形
    private View ziyuanzixingPackage;
    private TextView ziyuanzixingStatusText;
    private ImageView ziyuanzixingDownloadIcon;
    private ProgressBar ziyuanzixingDownloadProgress;
    private TextView ziyuanzixingStepText;
    private ProgressBar ziyuanzixingDeleteProgress;
    private ImageView ziyuanzixingContinueIcon;
    private ImageView ziyuanzixingUpgradeIcon;

    // Download progress values (-1 means no progress)
    private int xiangjieProgress = -1;
    /**
     * Together these hold one percent value per package. They are written by both the download and
     * the unzip setters and read only when the row is redrawn, so a value stored here appears on
     * screen only at the next refreshItem or update call for that package.
     */
    private int guhanyuProgress = -1;
    private int voiceProgress = -1;
    private int cikuProgress = -1;
    private int movieProgress = -1;
    private int kangxiProgress = -1;
    private int shuowenProgress = -1;
    private int cikuFullProgress = -1;
    private int ziyuanzixingProgress = -1;

    // Broadcast receiver for download/unzip/delete states
    private DownloadStateReceiver downloadReceiver;

    /**
     * The order of steps matters. Views must be found before listeners are attached, and
     * setOnClickListener and setOnLongClickListener make a view clickable again, so the per-state
     * clickable flags set by refreshAllStates have to come after setListeners. Registering the
     * receiver before reading the states means that a change broadcast right after the snapshot
     * still reaches the row.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.download);
        initViews();
        setListeners();
        registerDownloadReceiver();
        refreshAllStates();
    }

    /**
     * Logs a page event on every resume, including the first one right after onCreate.
     */
    @Override
    protected void onResume() {
        super.setStatusBarDark(false);
        super.onResume();
        EventLogger.logEvent(this, "download_page_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Removes the receiver registered in onCreate before the base class tears down, so no later
     * broadcast redraws rows of a finished activity.
     */
    @Override
    protected void onDestroy() {
        unregisterDownloadReceiver();
        super.onDestroy();
    }

    /**
     * Dispatches on the identity of the clicked view: the title button closes the page, the path
     * layout opens the storage picker, and each row's download, continue, progress or step, and
     * upgrade views map to their type code. The mapping used here (xiangjie 1, voice 2, ciku 3,
     * movie 5, shuowen 6, kangxi 7, full ciku 8, ziyuanzixing 9, guhanyu 10) must match the
     * switches in refreshItem, the progress setters and the prompt lookups.
     */
    @Override
    public void onClick(View v) {
        if (v.equals(titleButton)) {
            finish();
            return;
        }

        if (v.equals(downloadPathLayout)) {
            // Storage volumes are only offered from Android 4.0 on; older systems get a toast and
            // nothing else happens.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                Toast.makeText(this, R.string.sdcard_system_too_old,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            List<StorageUtils.VolumeInfo> storageVolumes = StorageUtils
                    .getStorageVolumes(this);
            // With zero or one volume there is nowhere to move to, so the picker is never built;
            // for example a device reporting only its internal storage gets the one-volume toast.
            if (storageVolumes.size() <= 1) {
                Toast.makeText(this, R.string.sdcard_only_one_prompt,
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The picker gets this activity as its StorageSelectListener, which is how a chosen
            // move comes back here.
            StoragePickerDialog storagePickerDialog = new StoragePickerDialog(
                    this, storageVolumes);
            storagePickerDialog.setStorageSelectListener(this);
            storagePickerDialog.show();
            return;
        }

        if (v.equals(xiangjieDownloadIcon)) {
            requestDownload(1);
            EventLogger.logEvent(this, "download_page_xiangjie");
        } else if (v.equals(guhanyuDownloadIcon)) {
            requestDownload(10);
            EventLogger.logEvent(this, "download_page_guhanyu");
        } else if (v.equals(cikuDownloadIcon)) {
            requestDownload(3);
            EventLogger.logEvent(this, "download_page_ciyu");
        } else if (v.equals(voiceDownloadIcon)) {
            requestDownload(2);
            EventLogger.logEvent(this, "download_page_voice");
        } else if (v.equals(movieDownloadIcon)) {
            requestDownload(5);
            EventLogger.logEvent(this, "download_page_movie");
        } else if (v.equals(kangxiDownloadIcon)) {
            requestDownload(7);
            EventLogger.logEvent(this, "download_page_kangxi");
        } else if (v.equals(cikuFullDownloadIcon)) {
            // The full package does not go through requestDownload, because its own path may also
            // start the word library package of type 3.
            requestCikuFullDownload();
            EventLogger.logEvent(this, "download_page_ciku_full");
        } else if (v.equals(ziyuanzixingDownloadIcon)) {
            requestDownload(9);
        } else if (v.equals(shuowenDownloadIcon)) {
            requestDownload(6);
            EventLogger.logEvent(this, "download_page_shuowen");
        } else if (v.equals(xiangjieContinueIcon)) {
            requestContinue(1);
        } else if (v.equals(guhanyuContinueIcon)) {
            requestContinue(10);
        } else if (v.equals(cikuContinueIcon)) {
            requestContinue(3);
        } else if (v.equals(voiceContinueIcon)) {
            requestContinue(2);
        } else if (v.equals(movieContinueIcon)) {
            requestContinue(5);
        } else if (v.equals(kangxiContinueIcon)) {
            requestContinue(7);
        } else if (v.equals(cikuFullContinueIcon)) {
            requestCikuFullResume();
        } else if (v.equals(ziyuanzixingContinueIcon)) {
            requestContinue(9);
        } else if (v.equals(shuowenContinueIcon)) {
            requestContinue(6);
        } else if (v.equals(xiangjieDownloadProgress)
                || v.equals(xiangjieStepText)) {
            // Tapping the progress bar or the step text stops the download (pauseDownload).
            // applyItemState makes them clickable only while downloading.
            DownloadManager.pauseDownload(this, 1);
        } else if (v.equals(guhanyuDownloadProgress)
                || v.equals(guhanyuStepText)) {
            DownloadManager.pauseDownload(this, 10);
        } else if (v.equals(cikuDownloadProgress) || v.equals(cikuStepText)) {
            DownloadManager.pauseDownload(this, 3);
        } else if (v.equals(voiceDownloadProgress) || v.equals(voiceStepText)) {
            DownloadManager.pauseDownload(this, 2);
        } else if (v.equals(movieDownloadProgress) || v.equals(movieStepText)) {
            DownloadManager.pauseDownload(this, 5);
        } else if (v.equals(kangxiDownloadProgress) || v.equals(kangxiStepText)) {
            DownloadManager.pauseDownload(this, 7);
        } else if (v.equals(cikuFullDownloadProgress) || v.equals(cikuFullStepText)) {
            DownloadManager.pauseDownload(this, 8);
        } else if (v.equals(ziyuanzixingDownloadProgress) || v.equals(ziyuanzixingStepText)) {
            DownloadManager.pauseDownload(this, 9);
        } else if (v.equals(shuowenDownloadProgress) || v.equals(shuowenStepText)) {
            DownloadManager.pauseDownload(this, 6);
        } else if (v.equals(xiangjieUpgradeIcon)) {
            requestUpgrade(1);
        } else if (v.equals(guhanyuUpgradeIcon)) {
            requestUpgrade(10);
        } else if (v.equals(cikuUpgradeIcon)) {
            requestUpgrade(3);
        } else if (v.equals(voiceUpgradeIcon)) {
            requestUpgrade(2);
        } else if (v.equals(movieUpgradeIcon)) {
            requestUpgrade(5);
        } else if (v.equals(kangxiUpgradeIcon)) {
            requestUpgrade(7);
        } else if (v.equals(cikuFullUpgradeIcon)) {
            requestCikuFullUpgrade();
        } else if (v.equals(shuowenUpgradeIcon)) {
            requestUpgrade(6);
        } else if (v.equals(ziyuanzixingUpgradeIcon)) {
            requestUpgrade(9);
        }
    }

    /**
     * Only the auto-download toggle is registered with this listener. Calling setChecked with the
     * value the button already has does not run the listener again, because CompoundButton ignores
     * a setChecked that leaves the state unchanged, so there is no recursion. Turning the switch
     * on also zeroes the stored daily check time, and the page event is logged for any checked
     * change.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.equals(autoDownloadToggle)) {
            autoDownloadToggle.setChecked(isChecked);
            AppSettings.setAutoDownloadEnabled(this, isChecked);
            if (isChecked) {
                clearDailyCheckTime();
            }
        }
        EventLogger.logEvent(this, "download_page_wifi_auto");
    }

    /**
     * Overwrites the long stored under "time" in the private "daily_things" preferences with 0.
     * Readers of the same preferences in this process see 0 immediately, even before the disk
     * write ends.
     */
    private void clearDailyCheckTime() {
        // apply() writes the value asynchronously.
        SharedPreferences prefs = this.getSharedPreferences("daily_things", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("time", 0);
        editor.apply();
    }

    /**
     * Finds every view once. Each cast must match the widget type in the layout, or a
     * ClassCastException is thrown here during onCreate. Rows are found by ids built from a prefix
     * and the package suffix, such as package_xiangjie and text_download_status_xiangjie, so a new
     * package needs all eight ids in the layout plus matching fields.
     */
    private void initViews() {
        titleButton = (Button) findViewById(R.id.button_title);
        autoDownloadToggle = (ToggleButton) findViewById(R.id.toggle_download_auto);
        downloadPathLayout = (RelativeLayout) findViewById(R.id.relative_download_path);
        sdcardUsageText = (TextView) findViewById(R.id.text_sdcard_usage);

        // 详解
        xiangjiePackage = findViewById(R.id.package_xiangjie);
        xiangjieStatusText = (TextView) findViewById(R.id.text_download_status_xiangjie);
        xiangjieDownloadIcon = (ImageView) findViewById(R.id.image_download_xiangjie);
        xiangjieDownloadProgress = (ProgressBar) findViewById(R.id.progress_download_xiangjie);
        xiangjieStepText = (TextView) findViewById(R.id.text_download_step_xiangjie);
        xiangjieDeleteProgress = (ProgressBar) findViewById(R.id.progress_delete_xiangjie);
        xiangjieContinueIcon = (ImageView) findViewById(R.id.image_continue_xiangjie);
        xiangjieUpgradeIcon = (ImageView) findViewById(R.id.image_upgrade_xiangjie);

        // 古汉语词典
        guhanyuPackage = findViewById(R.id.package_guhanyu);
        guhanyuStatusText = (TextView) findViewById(R.id.text_download_status_guhanyu);
        guhanyuDownloadIcon = (ImageView) findViewById(R.id.image_download_guhanyu);
        guhanyuDownloadProgress = (ProgressBar) findViewById(R.id.progress_download_guhanyu);
        guhanyuStepText = (TextView) findViewById(R.id.text_download_step_guhanyu);
        guhanyuDeleteProgress = (ProgressBar) findViewById(R.id.progress_delete_guhanyu);
        guhanyuContinueIcon = (ImageView) findViewById(R.id.image_continue_guhanyu);
        guhanyuUpgradeIcon = (ImageView) findViewById(R.id.image_upgrade_guhanyu);

        // 词典
        cikuPackage = findViewById(R.id.package_ciku);
        cikuStatusText = (TextView) findViewById(R.id.text_download_status_ciku);
        cikuDownloadIcon = (ImageView) findViewById(R.id.image_download_ciku);
        cikuDownloadProgress = (ProgressBar) findViewById(R.id.progress_download_ciku);
        cikuStepText = (TextView) findViewById(R.id.text_download_step_ciku);
        cikuDeleteProgress = (ProgressBar) findViewById(R.id.progress_delete_ciku);
        cikuContinueIcon = (ImageView) findViewById(R.id.image_continue_ciku);
        cikuUpgradeIcon = (ImageView) findViewById(R.id.image_upgrade_ciku);

        // 语音
        voicePackage = findViewById(R.id.package_voice);
        voiceStatusText = (TextView) findViewById(R.id.text_download_status_voice);
        voiceDownloadIcon = (ImageView) findViewById(R.id.image_download_voice);
        voiceDownloadProgress = (ProgressBar) findViewById(R.id.progress_download_voice);
        voiceStepText = (TextView) findViewById(R.id.text_download_step_voice);
        voiceDeleteProgress = (ProgressBar) findViewById(R.id.progress_delete_voice);
        voiceContinueIcon = (ImageView) findViewById(R.id.image_continue_voice);
        voiceUpgradeIcon = (ImageView) findViewById(R.id.image_upgrade_voice);

        // 动画
        moviePackage = findViewById(R.id.package_movie);
        movieStatusText = (TextView) findViewById(R.id.text_download_status_movie);
        movieDownloadIcon = (ImageView) findViewById(R.id.image_download_movie);
        movieDownloadProgress = (ProgressBar) findViewById(R.id.progress_download_movie);
        movieStepText = (TextView) findViewById(R.id.text_download_step_movie);
        movieDeleteProgress = (ProgressBar) findViewById(R.id.progress_delete_movie);
        movieContinueIcon = (ImageView) findViewById(R.id.image_continue_movie);
        movieUpgradeIcon = (ImageView) findViewById(R.id.image_upgrade_movie);

        // 康熙
        kangxiPackage = findViewById(R.id.package_kangxi);
        kangxiStatusText = (TextView) findViewById(R.id.text_download_status_kangxi);
        kangxiDownloadIcon = (ImageView) findViewById(R.id.image_download_kangxi);
        kangxiDownloadProgress = (ProgressBar) findViewById(R.id.progress_download_kangxi);
        kangxiStepText = (TextView) findViewById(R.id.text_download_step_kangxi);
        kangxiDeleteProgress = (ProgressBar) findViewById(R.id.progress_delete_kangxi);
        kangxiContinueIcon = (ImageView) findViewById(R.id.image_continue_kangxi);
        kangxiUpgradeIcon = (ImageView) findViewById(R.id.image_upgrade_kangxi);

        // 说文
        shuowenPackage = findViewById(R.id.package_shuowen);
        shuowenStatusText = (TextView) findViewById(R.id.text_download_status_shuowen);
        shuowenDownloadIcon = (ImageView) findViewById(R.id.image_download_shuowen);
        shuowenDownloadProgress = (ProgressBar) findViewById(R.id.progress_download_shuowen);
        shuowenStepText = (TextView) findViewById(R.id.text_download_step_shuowen);
        shuowenDeleteProgress = (ProgressBar) findViewById(R.id.progress_delete_shuowen);
        shuowenContinueIcon = (ImageView) findViewById(R.id.image_continue_shuowen);
        shuowenUpgradeIcon = (ImageView) findViewById(R.id.image_upgrade_shuowen);

        // 字源字形
        ziyuanzixingPackage = findViewById(R.id.package_ziyuanzixing);
        ziyuanzixingStatusText = (TextView) findViewById(R.id.text_download_status_ziyuanzixing);
        ziyuanzixingDownloadIcon = (ImageView) findViewById(R.id.image_download_ziyuanzixing);
        ziyuanzixingDownloadProgress = (ProgressBar) findViewById(R.id.progress_download_ziyuanzixing);
        ziyuanzixingStepText = (TextView) findViewById(R.id.text_download_step_ziyuanzixing);
        ziyuanzixingDeleteProgress = (ProgressBar) findViewById(R.id.progress_delete_ziyuanzixing);
        ziyuanzixingContinueIcon = (ImageView) findViewById(R.id.image_continue_ziyuanzixing);
        ziyuanzixingUpgradeIcon = (ImageView) findViewById(R.id.image_upgrade_ziyuanzixing);

        // 词库全量
        cikuFullPackage = findViewById(R.id.package_ciku_full);
        cikuFullStatusText = (TextView) findViewById(R.id.text_download_status_ciku_full);
        cikuFullDownloadIcon = (ImageView) findViewById(R.id.image_download_ciku_full);
        cikuFullDownloadProgress = (ProgressBar) findViewById(R.id.progress_download_ciku_full);
        cikuFullStepText = (TextView) findViewById(R.id.text_download_step_ciku_full);
        cikuFullDeleteProgress = (ProgressBar) findViewById(R.id.progress_delete_ciku_full);
        cikuFullContinueIcon = (ImageView) findViewById(R.id.image_continue_ciku_full);
        cikuFullUpgradeIcon = (ImageView) findViewById(R.id.image_upgrade_ciku_full);
    }

    /**
     * Attaches this activity as click listener to every icon, progress bar and step text, and a
     * separate PackageLongClickListener to each row container. Both setters make their view
     * clickable or long-clickable, so applyItemState narrows this per state afterwards. The toggle
     * listener set here is removed and restored around the programmatic update in
     * refreshAllStates.
     */
    private void setListeners() {
        titleButton.setOnClickListener(this);
        autoDownloadToggle.setOnCheckedChangeListener(this);
        downloadPathLayout.setOnClickListener(this);
        // 详解
        xiangjiePackage.setOnLongClickListener(new PackageLongClickListener());
        xiangjieDownloadIcon.setOnClickListener(this);
        xiangjieContinueIcon.setOnClickListener(this);
        xiangjieUpgradeIcon.setOnClickListener(this);
        xiangjieDownloadProgress.setOnClickListener(this);
        xiangjieStepText.setOnClickListener(this);
        // 古汉语词典
        guhanyuPackage.setOnLongClickListener(new PackageLongClickListener());
        guhanyuDownloadIcon.setOnClickListener(this);
        guhanyuContinueIcon.setOnClickListener(this);
        guhanyuUpgradeIcon.setOnClickListener(this);
        guhanyuDownloadProgress.setOnClickListener(this);
        guhanyuStepText.setOnClickListener(this);
        // 词典
        cikuPackage.setOnLongClickListener(new PackageLongClickListener());
        cikuDownloadIcon.setOnClickListener(this);
        cikuContinueIcon.setOnClickListener(this);
        cikuUpgradeIcon.setOnClickListener(this);
        cikuDownloadProgress.setOnClickListener(this);
        cikuStepText.setOnClickListener(this);
        // 语音
        voicePackage.setOnLongClickListener(new PackageLongClickListener());
        voiceDownloadIcon.setOnClickListener(this);
        voiceContinueIcon.setOnClickListener(this);
        voiceUpgradeIcon.setOnClickListener(this);
        voiceDownloadProgress.setOnClickListener(this);
        voiceStepText.setOnClickListener(this);
        // 动画
        moviePackage.setOnLongClickListener(new PackageLongClickListener());
        movieDownloadIcon.setOnClickListener(this);
        movieContinueIcon.setOnClickListener(this);
        movieUpgradeIcon.setOnClickListener(this);
        movieDownloadProgress.setOnClickListener(this);
        movieStepText.setOnClickListener(this);
        // 康熙
        kangxiPackage.setOnLongClickListener(new PackageLongClickListener());
        kangxiDownloadIcon.setOnClickListener(this);
        kangxiContinueIcon.setOnClickListener(this);
        kangxiUpgradeIcon.setOnClickListener(this);
        kangxiDownloadProgress.setOnClickListener(this);
        kangxiStepText.setOnClickListener(this);
        // 说文
        shuowenPackage.setOnLongClickListener(new PackageLongClickListener());
        shuowenDownloadIcon.setOnClickListener(this);
        shuowenContinueIcon.setOnClickListener(this);
        shuowenUpgradeIcon.setOnClickListener(this);
        shuowenDownloadProgress.setOnClickListener(this);
        shuowenStepText.setOnClickListener(this);
        // 字源字形
        ziyuanzixingPackage.setOnLongClickListener(new PackageLongClickListener());
        ziyuanzixingDownloadIcon.setOnClickListener(this);
        ziyuanzixingContinueIcon.setOnClickListener(this);
        ziyuanzixingUpgradeIcon.setOnClickListener(this);
        ziyuanzixingDownloadProgress.setOnClickListener(this);
        ziyuanzixingStepText.setOnClickListener(this);
        // 词库全量
        cikuFullPackage.setOnLongClickListener(new PackageLongClickListener());
        cikuFullDownloadIcon.setOnClickListener(this);
        cikuFullContinueIcon.setOnClickListener(this);
        cikuFullUpgradeIcon.setOnClickListener(this);
        cikuFullDownloadProgress.setOnClickListener(this);
        cikuFullStepText.setOnClickListener(this);
    }

    /**
     * Listens for nine actions: start, step and finish for both download and unzip, start and
     * finish for delete, and pause. A receiver registered without a handler gets onReceive on the
     * main thread, so DownloadStateReceiver can change views directly.
     */
    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.dict.cidian.action.broadcast_download_start");
        filter.addAction("com.kk.dict.cidian.action.broadcast_download_step");
        filter.addAction("com.kk.dict.cidian.action.broadcast_download_finished");
        filter.addAction("com.kk.dict.cidian.action.broadcast_unzip_start");
        filter.addAction("com.kk.dict.cidian.action.broadcast_unzip_step");
        filter.addAction("com.kk.dict.cidian.action.broadcast_unzip_finished");
        filter.addAction("com.kk.dict.cidian.action.broadcast_delete_start");
        filter.addAction("com.kk.dict.cidian.action.broadcast_delete_finished");
        filter.addAction("com.kk.dict.cidian.action.broadcast_download_pause");
        downloadReceiver = new DownloadStateReceiver();
        registerReceiver(downloadReceiver, filter);
    }

    /**
     * Skips the unregister call when no receiver object exists.
     */
    private void unregisterDownloadReceiver() {
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
    }

    /**
     * Reads the current state of every package from DownloadManager. The progress fields still
     * hold -1 at this point, so a download already running shows empty step text until its next
     * step broadcast.
     */
    private void refreshAllStates() {
        // The stored setting is shown without running the toggle's listener.
        autoDownloadToggle.setOnCheckedChangeListener(null);
        autoDownloadToggle.setChecked(AppSettings.isAutoDownloadEnabled(this));
        autoDownloadToggle.setOnCheckedChangeListener(this);
        // Sets the path text, then each row in a fixed order; every row's state comes from
        // getDownloadState with the type code listed for it in onClick.
        updatePathText();
        updateXiangjie(getDownloadState(1));
        updateGuhanyu(getDownloadState(10));
        updateCiku(getDownloadState(3));
        updateVoice(getDownloadState(2));
        updateMovie(getDownloadState(5));
        updateKangxi(getDownloadState(7));
        updateShuowen(getDownloadState(6));
        updateCikuFull(getDownloadState(8));
        updateZiyuanzixing(getDownloadState(9));
    }

    /**
     * Ignores a move with an empty path on either side or with equal paths, for example
     * "/storage/a" to "/storage/a". A move is refused with a toast while any of the nine packages
     * is downloading or deleting, so files under the old root are not moved while a transfer is
     * working on them. Otherwise a yes/no dialog is shown, and its positive listener receives both
     * paths.
     */
    @Override
    public void onPackageMoveRequested(String oldStoragePath,
            String newStoragePath) {
        if (TextUtils.isEmpty(oldStoragePath)
                || TextUtils.isEmpty(newStoragePath)
                || oldStoragePath.equals(newStoragePath)) {
            return;
        }
        if (isAnyDownloading() || isAnyDeleting()) {
            Toast.makeText(this, R.string.move_in_downloading_deleting_prompt,
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // ask confirmation
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(R.string.move_package_prompt);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeListener(new DownloadCloseClickListener(this, dialog));
        dialog.setPositiveListener(new DownloadTaskClickListener(this, dialog, oldStoragePath, newStoragePath));
        dialog.show();
    }

    /**
     * Checks the nine type codes in a fixed order and stops at the first that DownloadManager
     * reports as downloading; returns false when none is.
     */
    public boolean isAnyDownloading() {
        boolean result = false;
        int[] types = { 1, 2, 3, 10, 5, 6, 7, 8, 9 };
        for (int type : types) {
            if (DownloadManager.isDownloading(type)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Same scan as isAnyDownloading, asking DownloadManager.isDeleting instead; returns false when
     * no package is being deleted.
     */
    public boolean isAnyDeleting() {
        boolean result = false;
        int[] types = { 1, 2, 3, 10, 5, 6, 7, 8, 9 };
        for (int type : types) {
            if (DownloadManager.isDeleting(type)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * The mobile-network check comes first, so on mobile data the user always gets a confirmation,
     * and the positive listener receives the type. The availability check is only reached off
     * mobile data. There a start happens only when this type is not already downloading and
     * AppHelper reports enough space; a failed space check returns with no toast from this method.
     * The row is not redrawn here; it changes when the download start broadcast arrives.
     */
    public void requestDownload(int type) {
        if (NetworkUtils.isMobileNetwork(this)) {
            // mobile data network
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(mobileDownloadPromptRes(type));
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new DownloadPromptCloseListener(this, dialog));
            dialog.setPositiveListener(new DownloadRetryClickListener(this, type, dialog));
            dialog.show();
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            // Both conditions short-circuit, so a package already downloading never reaches the
            // space check.
            if (!DownloadManager.isDownloading(type)
                    && AppHelper.hasEnoughSpace(this, type)) {
                DownloadManager.startDownload(this, type, false);
            }
        } else {
            Toast.makeText(this, R.string.without_network_to_download,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handle the download request of the full word library package.
     */
    public void requestCikuFullDownload() {
        // Same three-way split as requestDownload, but on a non-mobile connection the start goes
        // through autoDownloadRequiredPackages, which can start type 3 as well as type 8.
        if (NetworkUtils.isMobileNetwork(this)) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(mobileDownloadPromptRes(8));
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new DownloadCikuFullCloseListener(this, dialog));
            dialog.setPositiveListener(new DownloadCikuFullStartListener(this, dialog));
            dialog.show();
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            autoDownloadRequiredPackages();
        } else {
            Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handle the upgrade request of the full word library package.
     */
    public void requestCikuFullUpgrade() {
        // Differs from requestCikuFullDownload only in the prompt text and the positive listener;
        // on a non-mobile connection an upgrade and a first download take the same
        // autoDownloadRequiredPackages path.
        if (NetworkUtils.isMobileNetwork(this)) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(mobileUpgradePromptRes(8));
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new DownloadCikuFullCloseListener(this, dialog));
            dialog.setPositiveListener(new DownloadCikuFullUpgradeListener(this, dialog));
            dialog.show();
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            autoDownloadRequiredPackages();
        } else {
            Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Handle the continue request of the full word library package.
     */
    public void requestCikuFullResume() {
        // Continue variant of the same flow: a non-mobile connection goes straight to
        // autoDownloadRequiredPackages, and no row is redrawn here, unlike requestContinue, so the
        // row waits for a broadcast.
        if (NetworkUtils.isMobileNetwork(this)) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(mobileContinuePromptRes(8));
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new DownloadCikuFullCloseListener(this, dialog));
            dialog.setPositiveListener(new DownloadCikuFullResumeListener(this, dialog));
            dialog.show();
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            autoDownloadRequiredPackages();
        } else {
            Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts the word library package (3) when needed, and the full package (8)
     * when it is not already downloading.
     */
    final void autoDownloadRequiredPackages() {
        // Both outer branches apply the same rule to type 3: start it when the word library is not
        // installed, or is installed but needs an upgrade, provided there is space and it is not
        // already downloading. The outer check only decides whether type 8 is started as well.
        // Worked cases: type 8 idle, library installed and current, so only type 8 starts if space
        // allows; type 8 downloading, library not installed, so only type 3 starts.
        if (DownloadManager.isDownloading(8)) {
            if (CikuPackageState.getInstance().isInstalled()) {
                if (CikuPackageState.getInstance().needsUpgrade()
                        && AppHelper.hasEnoughSpace(this, 3)
                        && !DownloadManager.isDownloading(3)) {
                    DownloadManager.startDownload(this, 3, false);
                }
            } else {
                if (AppHelper.hasEnoughSpace(this, 3)
                        && !DownloadManager.isDownloading(3)) {
                    DownloadManager.startDownload(this, 3, false);
                }
            }
        } else {
            if (CikuPackageState.getInstance().isInstalled()) {
                if (CikuPackageState.getInstance().needsUpgrade()
                        && AppHelper.hasEnoughSpace(this, 3)
                        && !DownloadManager.isDownloading(3)) {
                    DownloadManager.startDownload(this, 3, false);
                }
            } else {
                if (AppHelper.hasEnoughSpace(this, 3)
                        && !DownloadManager.isDownloading(3)) {
                    DownloadManager.startDownload(this, 3, false);
                }
            }
            // Reached only when type 8 is not downloading, which is why no isDownloading(8) check
            // is repeated before this start.
            if (AppHelper.hasEnoughSpace(this, 8)) {
                DownloadManager.startDownload(this, 8, false);
            }
        }
    }

    /**
     * Handle Upgrade request. Called when user clicks upgrade icon.
     */
    public void requestUpgrade(int type) {
        // Same flow as requestDownload, with upgrade wording in the mobile prompt and a different
        // pair of dialog listeners. Like requestDownload it leaves the row unchanged until a
        // broadcast arrives.
        if (NetworkUtils.isMobileNetwork(this)) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(mobileUpgradePromptRes(type));
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new DownloadUpgradeCloseListener(this, dialog));
            dialog.setPositiveListener(new DownloadCheckClickListener(this, type, dialog));
            dialog.show();
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            if (!DownloadManager.isDownloading(type)
                    && AppHelper.hasEnoughSpace(this, type)) {
                DownloadManager.startDownload(this, type, false);
            }
        } else {
            Toast.makeText(this, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike requestDownload, a successful start redraws the row at once as STATE_DOWNLOADING. The
     * progress field is not reset first, so after a pause the step text shows the last stored
     * percent, or nothing when the field is -1 after a failed download, until the next step
     * broadcast.
     */
    public void requestContinue(int type) {
        if (NetworkUtils.isMobileNetwork(this)) {
            ConfirmDialog dialog = new ConfirmDialog(this);
            dialog.setMessage(mobileContinuePromptRes(type));
            dialog.setNegativeText(R.string.no);
            dialog.setPositiveText(R.string.yes);
            dialog.setNegativeListener(new DownloadContinueCloseListener(this, dialog));
            dialog.setPositiveListener(new DownloadStartClickListener(this, type, dialog));
            dialog.show();
            return;
        }

        if (NetworkUtils.isNetworkAvailable(this)) {
            if (!DownloadManager.isDownloading(type)
                    && AppHelper.hasEnoughSpace(this, type)) {
                DownloadManager.startDownload(this, type, false);
                refreshItem(type, STATE_DOWNLOADING);
            }
        } else {
            Toast.makeText(this, R.string.without_network_to_download,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Maps a type code to its mobile-data download prompt. The variable starts at the type-1
     * message, so for an unknown type, if DebugUtils.failWithCode returns, the type-1 message is
     * what the dialog gets.
     */
    private int mobileDownloadPromptRes(int type) {
        int promptRes = R.string.mobiledata_download_detail_package;
        switch (type) {
        case 1:
            promptRes = R.string.mobiledata_download_detail_package;
            break;
        case 2:
            promptRes = R.string.mobiledata_download_voice_package;
            break;
        case 3:
            promptRes = R.string.mobiledata_download_ciku_package;
            break;
        case 5:
            promptRes = R.string.mobiledata_download_movie_package;
            break;
        case 10:
            promptRes = R.string.mobiledata_download_guhanyu_package;
            break;
        case 7:
            promptRes = R.string.mobiledata_download_kangxi_package;
            break;
        case 6:
            promptRes = R.string.mobiledata_download_shuowen_package;
            break;
        case 8:
            promptRes = R.string.mobiledata_download_ciku_full_package;
            break;
        case 9:
            promptRes = R.string.mobiledata_download_ziyuanzixing_package;
            break;
        default:
            DebugUtils.failWithCode(type);
        }
        return promptRes;
    }

    /**
     * Upgrade counterpart of mobileDownloadPromptRes with the same type codes; an unknown type
     * falls back to the type-1 upgrade message after failWithCode.
     */
    private int mobileUpgradePromptRes(int type) {
        int promptRes = R.string.mobiledata_upgrade_xiangjie_package;
        switch (type) {
        case 1:
            promptRes = R.string.mobiledata_upgrade_xiangjie_package;
            break;
        case 2:
            promptRes = R.string.mobiledata_upgrade_voice_package;
            break;
        case 3:
            promptRes = R.string.mobiledata_upgrade_ciku_package;
            break;
        case 5:
            promptRes = R.string.mobiledata_upgrade_movie_package;
            break;
        case 10:
            promptRes = R.string.mobiledata_upgrade_guhanyu_package;
            break;
        case 7:
            promptRes = R.string.mobiledata_upgrade_kangxi_package;
            break;
        case 6:
            promptRes = R.string.mobiledata_upgrade_shuowen_package;
            break;
        case 8:
            promptRes = R.string.mobiledata_upgrade_ciku_full_package;
            break;
        case 9:
            promptRes = R.string.mobiledata_upgrade_ziyuanzixing_package;
            break;
        default:
            DebugUtils.failWithCode(type);
        }
        return promptRes;
    }

    /**
     * Continue counterpart with the same type codes; an unknown type falls back to the type-1
     * continue message after failWithCode.
     */
    private int mobileContinuePromptRes(int type) {
        int promptRes = R.string.mobiledata_download_xiangjie_package_continue;
        switch (type) {
        case 1:
            promptRes = R.string.mobiledata_download_xiangjie_package_continue;
            break;
        case 2:
            promptRes = R.string.mobiledata_download_voice_package_continue;
            break;
        case 3:
            promptRes = R.string.mobiledata_download_ciku_package_continue;
            break;
        case 5:
            promptRes = R.string.mobiledata_download_movie_package_continue;
            break;
        case 10:
            promptRes = R.string.mobiledata_download_guhanyu_package_continue;
            break;
        case 7:
            promptRes = R.string.mobiledata_download_kangxi_package_continue;
            break;
        case 6:
            promptRes = R.string.mobiledata_download_shuowen_package_continue;
            break;
        case 8:
            promptRes = R.string.mobiledata_download_ciku_full_package_continue;
            break;
        case 9:
            promptRes = R.string.mobiledata_download_ziyuanzixing_package_continue;
            break;
        default:
            DebugUtils.failWithCode(type);
        }
        return promptRes;
    }

    /**
     * Stores the row progress that AppHelper.getDownloadProgress computes from the raw step.
     * setUnzipProgress writes the same per-package field, so the row shows whichever phase
     * reported last.
     */
    private void setDownloadProgress(int type, int progress) {
        // A start broadcast passes 0 and a successful finish passes 100. The per-type conversion
        // belongs to AppHelper, so the stored value need not equal the raw step from the
        // broadcast.
        switch (type) {
        case 1:
            xiangjieProgress = AppHelper.getDownloadProgress(type, progress);
            break;
        case 2:
            voiceProgress = AppHelper.getDownloadProgress(type, progress);
            break;
        case 3:
            cikuProgress = AppHelper.getDownloadProgress(type, progress);
            break;
        case 5:
            movieProgress = AppHelper.getDownloadProgress(type, progress);
            break;
        case 10:
            guhanyuProgress = AppHelper.getDownloadProgress(type, progress);
            break;
        case 7:
            kangxiProgress = AppHelper.getDownloadProgress(type, progress);
            break;
        case 6:
            shuowenProgress = AppHelper.getDownloadProgress(type, progress);
            break;
        case 8:
            cikuFullProgress = AppHelper.getDownloadProgress(type, progress);
            break;
        case 9:
            ziyuanzixingProgress = AppHelper.getDownloadProgress(type, progress);
            break;
        default:
            DebugUtils.failWithCode(type);
        }
    }

    /**
     * Resets one package to -1, which applyItemState renders as empty step text; called when a
     * download finishes without success.
     */
    private void clearDownloadProgress(int type) {
        switch (type) {
        case 1:
            xiangjieProgress = -1;
            break;
        case 2:
            voiceProgress = -1;
            break;
        case 3:
            cikuProgress = -1;
            break;
        case 5:
            movieProgress = -1;
            break;
        case 10:
            guhanyuProgress = -1;
            break;
        case 7:
            kangxiProgress = -1;
            break;
        case 6:
            shuowenProgress = -1;
            break;
        case 8:
            cikuFullProgress = -1;
            break;
        case 9:
            ziyuanzixingProgress = -1;
            break;
        default:
            DebugUtils.failWithCode(type);
        }
    }

    /**
     * Same per-package fields as setDownloadProgress, computed with AppHelper.getUnzipProgress
     * instead.
     */
    private void setUnzipProgress(int type, int progress) {
        // Unzip start passes 0 and a successful unzip finish passes 100. Because the finish then
        // redraws as STATE_COMPLETE, which empties and hides the step text, that final 100 is
        // stored but not shown.
        switch (type) {
        case 1:
            xiangjieProgress = AppHelper.getUnzipProgress(type, progress);
            break;
        case 2:
            voiceProgress = AppHelper.getUnzipProgress(type, progress);
            break;
        case 3:
            cikuProgress = AppHelper.getUnzipProgress(type, progress);
            break;
        case 5:
            movieProgress = AppHelper.getUnzipProgress(type, progress);
            break;
        case 10:
            guhanyuProgress = AppHelper.getUnzipProgress(type, progress);
            break;
        case 7:
            kangxiProgress = AppHelper.getUnzipProgress(type, progress);
            break;
        case 6:
            shuowenProgress = AppHelper.getUnzipProgress(type, progress);
            break;
        case 8:
            cikuFullProgress = AppHelper.getUnzipProgress(type, progress);
            break;
        case 9:
            ziyuanzixingProgress = AppHelper.getUnzipProgress(type, progress);
            break;
        default:
            DebugUtils.failWithCode(type);
            break;
        }
    }

    /**
     * Same effect as clearDownloadProgress, since both phases share one field per package; called
     * when unzipping fails.
     */
    private void clearUnzipProgress(int type) {
        switch (type) {
        case 1:
            xiangjieProgress = -1;
            break;
        case 2:
            voiceProgress = -1;
            break;
        case 3:
            cikuProgress = -1;
            break;
        case 5:
            movieProgress = -1;
            break;
        case 10:
            guhanyuProgress = -1;
            break;
        case 7:
            kangxiProgress = -1;
            break;
        case 6:
            shuowenProgress = -1;
            break;
        case 8:
            cikuFullProgress = -1;
            break;
        case 9:
            ziyuanzixingProgress = -1;
            break;
        default:
            DebugUtils.failWithCode(type);
        }
    }

    /**
     * Routes a state to the row of one type code. Type 0, which the receiver reads when a
     * broadcast carries no type extra, takes the default branch.
     */
    final void refreshItem(int type, int state) {
        switch (type) {
        case 1:
            updateXiangjie(state);
            break;
        case 2:
            updateVoice(state);
            break;
        case 3:
            updateCiku(state);
            break;
        case 5:
            updateMovie(state);
            break;
        case 10:
            updateGuhanyu(state);
            break;
        case 7:
            updateKangxi(state);
            break;
        case 6:
            updateShuowen(state);
            break;
        case 8:
            updateCikuFull(state);
            break;
        case 9:
            updateZiyuanzixing(state);
            break;
        default:
            DebugUtils.failWithCode(type);
        }
    }

    /**
     * Sets every view of one row for a state, so the result does not depend on which state came
     * before, except that STATE_PAUSED leaves the hidden step text's text unchanged and
     * STATE_DELETE_FAILED changes nothing. The download and continue icons are only hidden with
     * GONE, never made unclickable, which is enough because a GONE view receives no touches. Note
     * the parameter order downloadIcon, upgradeIcon, continueIcon, which the update methods
     * follow.
     */
    private void applyItemState(int state, View packageView, TextView statusText,
            ImageView downloadIcon, ImageView upgradeIcon, ImageView continueIcon,
            ProgressBar downloadProgress, ProgressBar deleteProgress,
            TextView stepText, int progress) {
        switch (state) {
        // The two installed states are the only ones that allow the long-press delete; the visible
        // upgrade icon is their only difference.
        case STATE_COMPLETE:
            packageView.setLongClickable(true);
            statusText.setText(R.string.setting_download_ok_text);
            downloadIcon.setVisibility(View.GONE);
            continueIcon.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
            downloadProgress.setClickable(false);
            deleteProgress.setVisibility(View.GONE);
            stepText.setVisibility(View.GONE);
            stepText.setClickable(false);
            stepText.setText("");
            upgradeIcon.setVisibility(View.GONE);
            upgradeIcon.setClickable(false);
            break;
        case STATE_UPGRADABLE:
            packageView.setLongClickable(true);
            statusText.setText(R.string.setting_download_upgrade_text);
            downloadIcon.setVisibility(View.GONE);
            continueIcon.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
            downloadProgress.setClickable(false);
            deleteProgress.setVisibility(View.GONE);
            stepText.setVisibility(View.GONE);
            stepText.setClickable(false);
            stepText.setText("");
            upgradeIcon.setVisibility(View.VISIBLE);
            upgradeIcon.setClickable(true);
            break;
        // Only the continue icon is offered, and long-press delete is blocked.
        case STATE_PAUSED:
            packageView.setLongClickable(false);
            statusText.setText(R.string.setting_download_pause_text);
            downloadIcon.setVisibility(View.GONE);
            continueIcon.setVisibility(View.VISIBLE);
            downloadProgress.setVisibility(View.GONE);
            downloadProgress.setClickable(false);
            deleteProgress.setVisibility(View.GONE);
            stepText.setVisibility(View.GONE);
            stepText.setClickable(false);
            upgradeIcon.setVisibility(View.GONE);
            upgradeIcon.setClickable(false);
            break;
        // Shows the same status text as downloading, but the bar and step text are not clickable,
        // so unzipping cannot be paused from this page.
        case STATE_UNZIPPING:
            packageView.setLongClickable(false);
            statusText.setText(R.string.setting_download_downloading_text);
            downloadIcon.setVisibility(View.GONE);
            continueIcon.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setClickable(false);
            deleteProgress.setVisibility(View.GONE);
            stepText.setVisibility(View.VISIBLE);
            stepText.setClickable(false);
            // A progress of 42 shows "42%", and -1 shows an empty string.
            stepText.setText(progress >= 0 ? progress + "%" : "");
            upgradeIcon.setVisibility(View.GONE);
            upgradeIcon.setClickable(false);
            break;
        // The only state in which the bar and step text are clickable; onClick turns those taps
        // into DownloadManager.pauseDownload for the row's type.
        case STATE_DOWNLOADING:
            packageView.setLongClickable(false);
            statusText.setText(R.string.setting_download_downloading_text);
            downloadIcon.setVisibility(View.GONE);
            continueIcon.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.VISIBLE);
            downloadProgress.setClickable(true);
            deleteProgress.setVisibility(View.GONE);
            stepText.setVisibility(View.VISIBLE);
            stepText.setClickable(true);
            stepText.setText(progress >= 0 ? progress + "%" : "");
            upgradeIcon.setVisibility(View.GONE);
            upgradeIcon.setClickable(false);
            break;
        // Swaps the download bar for the delete bar and blocks long-press, so a second delete
        // cannot be asked for on this row.
        case STATE_DELETING:
            packageView.setLongClickable(false);
            statusText.setText(R.string.setting_download_deleteing_text);
            downloadIcon.setVisibility(View.GONE);
            continueIcon.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
            downloadProgress.setClickable(false);
            deleteProgress.setVisibility(View.VISIBLE);
            stepText.setVisibility(View.GONE);
            stepText.setClickable(false);
            stepText.setText("");
            upgradeIcon.setVisibility(View.GONE);
            upgradeIcon.setClickable(false);
            break;
        // No view changes, so after a failed delete the row keeps what STATE_DELETING set.
        case STATE_DELETE_FAILED:
            break;
        // Only the download icon is offered; step text is cleared and hidden.
        case STATE_NOT_DOWNLOADED:
            packageView.setLongClickable(false);
            statusText.setText(R.string.setting_download_no_text);
            downloadIcon.setVisibility(View.VISIBLE);
            continueIcon.setVisibility(View.GONE);
            downloadProgress.setVisibility(View.GONE);
            downloadProgress.setClickable(false);
            deleteProgress.setVisibility(View.GONE);
            stepText.setVisibility(View.GONE);
            stepText.setClickable(false);
            stepText.setText("");
            upgradeIcon.setVisibility(View.GONE);
            upgradeIcon.setClickable(false);
            break;
        default:
            DebugUtils.failWithCode(state);
            break;
        }
    }

    /**
     * Appends the fixed kkdict_cidian directory to the stored root, the same directory
     * MovePackageTask copies; for a root of /storage/sdcard1 the format argument is
     * "/storage/sdcard1/kkdict_cidian/".
     */
    private void updatePathText() {
        String path = AppSettings.getStoragePath(this);
        String desc = String.format(getResources().getString(
                R.string.sdcard_current_path), path + "/kkdict_cidian/");
        sdcardUsageText.setText(desc);
    }

    // ========== Per-package update methods ==========

    private void updateXiangjie(int state) {
        // Each update method passes its own package's views and progress field. The field is read
        // at call time, so a progress setter must run before this call for a new value to show.
        applyItemState(state, xiangjiePackage, xiangjieStatusText,
                xiangjieDownloadIcon, xiangjieUpgradeIcon, xiangjieContinueIcon,
                xiangjieDownloadProgress, xiangjieDeleteProgress, xiangjieStepText,
                xiangjieProgress);
    }

    private void updateGuhanyu(int state) {
        applyItemState(state, guhanyuPackage, guhanyuStatusText,
                guhanyuDownloadIcon, guhanyuUpgradeIcon, guhanyuContinueIcon,
                guhanyuDownloadProgress, guhanyuDeleteProgress, guhanyuStepText,
                guhanyuProgress);
    }

    private void updateCiku(int state) {
        applyItemState(state, cikuPackage, cikuStatusText,
                cikuDownloadIcon, cikuUpgradeIcon, cikuContinueIcon,
                cikuDownloadProgress, cikuDeleteProgress, cikuStepText,
                cikuProgress);
    }

    private void updateVoice(int state) {
        applyItemState(state, voicePackage, voiceStatusText,
                voiceDownloadIcon, voiceUpgradeIcon, voiceContinueIcon,
                voiceDownloadProgress, voiceDeleteProgress, voiceStepText,
                voiceProgress);
    }

    private void updateMovie(int state) {
        applyItemState(state, moviePackage, movieStatusText,
                movieDownloadIcon, movieUpgradeIcon, movieContinueIcon,
                movieDownloadProgress, movieDeleteProgress, movieStepText,
                movieProgress);
    }

    private void updateKangxi(int state) {
        applyItemState(state, kangxiPackage, kangxiStatusText,
                kangxiDownloadIcon, kangxiUpgradeIcon, kangxiContinueIcon,
                kangxiDownloadProgress, kangxiDeleteProgress, kangxiStepText,
                kangxiProgress);
    }

    private void updateShuowen(int state) {
        applyItemState(state, shuowenPackage, shuowenStatusText,
                shuowenDownloadIcon, shuowenUpgradeIcon, shuowenContinueIcon,
                shuowenDownloadProgress, shuowenDeleteProgress, shuowenStepText,
                shuowenProgress);
    }

    private void updateZiyuanzixing(int state) {
        applyItemState(state, ziyuanzixingPackage, ziyuanzixingStatusText,
                ziyuanzixingDownloadIcon, ziyuanzixingUpgradeIcon, ziyuanzixingContinueIcon,
                ziyuanzixingDownloadProgress, ziyuanzixingDeleteProgress, ziyuanzixingStepText,
                ziyuanzixingProgress);
    }

    private void updateCikuFull(int state) {
        applyItemState(state, cikuFullPackage, cikuFullStatusText,
                cikuFullDownloadIcon, cikuFullUpgradeIcon, cikuFullContinueIcon,
                cikuFullDownloadProgress, cikuFullDeleteProgress, cikuFullStepText,
                cikuFullProgress);
    }

    /**
     * Derives a row state from DownloadManager in a fixed order. An active download wins over a
     * delete, and both win over whatever is on disk. Every branch assigns the state, so the
     * initial STATE_UPGRADABLE is never returned as is. With a local file, isReady or a newer
     * version gives STATE_UPGRADABLE, otherwise STATE_COMPLETE. With no local file, isFileComplete
     * chooses STATE_PAUSED over STATE_NOT_DOWNLOADED.
     */
    private int getDownloadState(int type) {
        // Because the download check runs first, a package that has a local file and is also
        // downloading shows STATE_DOWNLOADING.
        int state = STATE_UPGRADABLE;
        if (DownloadManager.isDownloading(type)) {
            state = STATE_DOWNLOADING;
        } else if (DownloadManager.isDeleting(type)) {
            state = STATE_DELETING;
        } else if (DownloadManager.hasLocalFile(type)) {
            if (DownloadManager.isReady(this, type)
                    || DownloadManager.hasNewVersion(this, type)) {
                state = STATE_UPGRADABLE;
            } else {
                state = STATE_COMPLETE;
            }
        } else {
            state = DownloadManager.isFileComplete(this, type) ? STATE_PAUSED
                    : STATE_NOT_DOWNLOADED;
        }
        return state;
    }

    /**
     * Request delete confirmation for a package.
     * @param promptRes prompt message resource ID
     * @param type download type
     */
    private void confirmDelete(int promptRes, int type) {
        // Only builds and shows the dialog; the positive listener receives the type. The row
        // changes when the delete start and finish broadcasts arrive.
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage(promptRes);
        dialog.setNegativeText(R.string.no);
        dialog.setPositiveText(R.string.yes);
        dialog.setNegativeListener(new DownloadDeleteCloseListener(this, dialog));
        dialog.setPositiveListener(new DownloadRemoveClickListener(this, type, dialog));
        dialog.show();
    }

    /**
     * Show delete confirmation dialog for a package.
     */
    private class PackageLongClickListener implements View.OnLongClickListener {
        /**
         * Matches the pressed row to its delete prompt and type code, and always returns true,
         * consuming the long press even for a view it does not recognize. Because applyItemState
         * enables long-press only in STATE_COMPLETE and STATE_UPGRADABLE, a delete cannot be asked
         * for while a package is missing, downloading, unzipping, paused or being deleted.
         */
        @Override
        public boolean onLongClick(View v) {
            if (v.equals(xiangjiePackage)) {
                confirmDelete(R.string.delete_xiangjie_prompt, 1);
            } else if (v.equals(guhanyuPackage)) {
                confirmDelete(R.string.delete_guhanyu_prompt, 10);
            } else if (v.equals(cikuPackage)) {
                confirmDelete(R.string.delete_cidian_prompt, 3);
            } else if (v.equals(voicePackage)) {
                confirmDelete(R.string.delete_voice_prompt, 2);
            } else if (v.equals(moviePackage)) {
                confirmDelete(R.string.delete_movie_prompt, 5);
            } else if (v.equals(shuowenPackage)) {
                confirmDelete(R.string.delete_shuowen_prompt, 6);
            } else if (v.equals(kangxiPackage)) {
                confirmDelete(R.string.delete_kangxi_prompt, 7);
            } else if (v.equals(cikuFullPackage)) {
                confirmDelete(R.string.delete_ciku_full_prompt, 8);
            } else if (v.equals(ziyuanzixingPackage)) {
                confirmDelete(R.string.delete_ziyuanzixing_prompt, 9);
            }
            return true;
        }
    }

    /**
     * BroadcastReceiver handling all download/unzip/delete state changes.
     * Updates only the affected item's UI.
     */
    private class DownloadStateReceiver extends BroadcastReceiver {
        /**
         * The intent filter admits only the nine registered actions, so getAction is always one of
         * them. Each branch reads the type from the extra of its own phase (download, unzip or
         * delete) with 0 as the default. A normal install runs download_start (0), steps,
         * download_finished true (100, still downloading), unzip_start (0, unzipping), steps,
         * unzip_finished true (complete).
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.kk.dict.cidian.action.broadcast_download_start")) {
                int type = intent.getIntExtra("param_download_type", 0);
                setDownloadProgress(type, 0);
                refreshItem(type, STATE_DOWNLOADING);
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_download_step")) {
                int type = intent.getIntExtra("param_download_type", 0);
                int step = intent.getIntExtra("param_download_step", 0);
                setDownloadProgress(type, step);
                refreshItem(type, STATE_DOWNLOADING);
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_download_finished")) {
                int type = intent.getIntExtra("param_download_type", 0);
                boolean result = intent.getBooleanExtra("param_download_result", false);
                // A successful download keeps the row in STATE_DOWNLOADING at 100 so it stays busy
                // until unzip_start; a failed one clears the progress and offers continue.
                if (result) {
                    setDownloadProgress(type, 100);
                    refreshItem(type, STATE_DOWNLOADING);
                } else {
                    clearDownloadProgress(type);
                    refreshItem(type, STATE_PAUSED);
                }
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_unzip_start")) {
                int type = intent.getIntExtra("param_unzip_type", 0);
                setUnzipProgress(type, 0);
                refreshItem(type, STATE_UNZIPPING);
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_unzip_step")) {
                int type = intent.getIntExtra("param_unzip_type", 0);
                int step = intent.getIntExtra("param_unzip_step", 0);
                setUnzipProgress(type, step);
                refreshItem(type, STATE_UNZIPPING);
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_unzip_finished")) {
                int type = intent.getIntExtra("param_unzip_type", 0);
                boolean result = intent.getBooleanExtra("param_unzip_result", false);
                // Success goes straight to STATE_COMPLETE without asking DownloadManager about a
                // newer version, unlike getDownloadState; failure clears the progress and shows
                // the paused row.
                if (result) {
                    setUnzipProgress(type, 100);
                    refreshItem(type, STATE_COMPLETE);
                } else {
                    clearUnzipProgress(type);
                    refreshItem(type, STATE_PAUSED);
                }
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_delete_start")) {
                int type = intent.getIntExtra("param_delete_type", 0);
                refreshItem(type, STATE_DELETING);
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_delete_finished")) {
                int type = intent.getIntExtra("param_delete_type", 0);
                boolean result = intent.getBooleanExtra("param_delete_result", false);
                if (result) {
                    refreshItem(type, STATE_NOT_DOWNLOADED);
                } else {
                    refreshItem(type, STATE_DELETE_FAILED);
                }
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_download_pause")) {
                // The stored progress is kept, so a later continue shows the last percent until
                // new steps arrive.
                int type = intent.getIntExtra("param_download_type", 0);
                refreshItem(type, STATE_PAUSED);
            }
        }
    }

    /**
     * Copies the kkdict_cidian directory from one storage root to another on a background thread
     * while a popup is shown. It uses raw AsyncTask types, so doInBackground returns a RESULT_
     * code as a boxed Integer and onPostExecute casts it back. As an inner class it calls
     * updatePathText on its activity after a successful move.
     */
    class MovePackageTask extends AsyncTask {
        /**
         * Outcome codes passed from doInBackground to onPostExecute; any other value reaches
         * DebugUtils.failUnreachable.
         */
        private static final int RESULT_NO_SPACE = 1;
        private static final int RESULT_FAILED = 2;
        private static final int RESULT_SUCCESS = 3;

        /**
         * Used for the popup and toasts on the main thread and for the settings write after a
         * move.
         */
        private Context context;
        private ConfirmPopup progressDialog;
        /**
         * Storage roots without the kkdict_cidian suffix; both doInBackground and updatePathText
         * append it.
         */
        private String sourcePath;
        private String targetPath;

        /**
         * Only stores the roots; no file work happens until the task is executed.
         */
        public MovePackageTask(Context context, String sourcePath,
                String targetPath) {
            this.context = context;
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
        }

        /**
         * Runs on the main thread before doInBackground. The popup is made non-cancelable and is
         * dismissed only in onPostExecute, whatever the outcome.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            this.progressDialog = new ConfirmPopup(context);
            progressDialog.setTitle(R.string.package_move_prompt);
            progressDialog.setMessage(R.string.package_moving);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        /**
         * The order is what keeps data: the space check runs before anything is deleted, any
         * earlier copy at the target is removed before copying, and the source is deleted only
         * after copyDir reports success, so a failed copy leaves the source in place.
         */
        @Override
        protected Object doInBackground(Object[] params) {
            String sourceDir = sourcePath + "/kkdict_cidian/";
            final long totalSize = AppHelper.getDirSize(new File(sourceDir));
            final long availableSpace = AppHelper.getAvailableSpace(targetPath);
            // keep 64 MB free on the target beyond the package size
            if (availableSpace <= totalSize + 64 * 1024 * 1024) {
                return RESULT_NO_SPACE;
            }
            String targetDir = targetPath + "/kkdict_cidian/";
            AppHelper.deleteDir(new File(targetDir));
            boolean result = AppHelper.copyDir(sourceDir, targetDir);
            if (result) {
                AppHelper.deleteDir(new File(sourceDir));
                return RESULT_SUCCESS;
            }
            return RESULT_FAILED;
        }

        /**
         * Runs on the main thread. Only the success case saves the new root in AppSettings,
         * updates AppGlobals.storageRoot, redraws the path text and sends the self-restart
         * broadcast; the two failure codes only show a toast and leave the stored path at the old
         * root.
         */
        @Override
        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            progressDialog.dismiss();
            switch ((Integer) obj) {
            case RESULT_NO_SPACE:
                Toast.makeText(context, R.string.move_target_storage_not_enough,
                        Toast.LENGTH_SHORT).show();
                break;
            case RESULT_FAILED:
                Toast.makeText(context, R.string.move_package_failed,
                        Toast.LENGTH_SHORT).show();
                break;
            case RESULT_SUCCESS:
                Toast.makeText(context, R.string.move_package_successful,
                        Toast.LENGTH_SHORT).show();
                AppSettings.setDownloadPath(context, targetPath);
                AppGlobals.storageRoot = targetPath;
                updatePathText();
                // The broadcast carries no extras; its action alone identifies it.
                Intent intent = new Intent(
                        "com.kk.dict.cidian.action.broadcast_self_restart");
                context.sendBroadcast(intent);
                break;
            default:
                DebugUtils.failUnreachable();
            }
        }
    }
}
