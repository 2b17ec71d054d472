/*
 * Shows a footer under a word-detail page with a search button and prompts to download or update a
 * ciku package and then a full package, with a progress bar while each one downloads and unzips.
 * refreshStateWithForce reads CikuPackageState, AudioPolicy and DownloadManager to choose a state,
 * and records downloadType (3 for ciku, 8 for full) and updateMode. showState then switches which
 * of the two widget groups, and which of their buttons, texts and bars, are visible. Between
 * registerReceiver and unregisterReceiver, ProgressReceiver turns download and unzip broadcasts
 * for the current downloadType into updateProgress and showState calls. Button taps reach onClick,
 * which calls startDownload, or the search listener for the search button.
 */
package com.kk.dict.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.kk.dict.cidian.R;
import com.kk.dict.download.DownloadManager;
import com.kk.dict.manager.ciku.CikuPackageState;
import com.kk.dict.manager.audio.AudioPolicy;
import com.kk.dict.utils.AppHelper;
import com.kk.dict.utils.DebugUtils;
import com.kk.dict.utils.NetworkUtils;

public class FooterViewOfCizuDetail extends LinearLayout implements View.OnClickListener{
    /**
     * State codes for showState; each names one arrangement of the ciku group
     * (promptOperateLayout) and the full group (fullOperateLayout) inside promptLayout.
     */
    private static final int STATE_HIDDEN = 0;
    private static final int STATE_IDLE = 1;
    private static final int STATE_DOWNLOAD_PROMPT = 2;
    private static final int STATE_UPDATE_PROMPT = 3;
    private static final int STATE_DOWNLOADING = 4;
    private static final int STATE_FULL_DOWNLOAD_PROMPT = 5;
    private static final int STATE_FULL_UPDATE_PROMPT = 6;
    private static final int STATE_FULL_DOWNLOADING = 7;
    
    private Button baiduSearchButton;
    
    private LinearLayout promptLayout;
    
    /**
     * Holds 3 for the ciku package or 8 for the full package; broadcasts with any other type are
     * ignored, and updateProgress uses it to pick which group's text and bar to write.
     */
    int downloadType;//词组还是完整包
    /**
     * True while the current prompt is an update rather than a first download; after a failed or
     * paused download or a failed unzip it chooses between the update prompt and the download
     * prompt.
     */
    private boolean updateMode;
    /**
     * The caller's isFullEnabled, so a finished ciku unzip offers the full package only if allowed.
     */
    private boolean fullEnabled;
    
    private LinearLayout promptOperateLayout;
    
    private TextView promptText;
    private TextView downloadingText;
    private ProgressBar downloadProgress;
    
    private Button downloadButton;
    private Button updateButton;
    
    private LinearLayout fullOperateLayout;
    
    private TextView fullPromptText;
    private TextView fullDownloadingText;
    private ProgressBar fullDownloadProgress;
    
    private Button fullDownloadButton;
    private Button fullUpdateButton;

    /**
     * Must be an Activity, because initViews casts it to get the inflater; it is also used to
     * register the receiver and to show toasts and dialogs.
     */
    Context context;
    
    /**
     * Set by registerReceiver; unregisterReceiver does nothing while it is null.
     */
    private ProgressReceiver receiver;
    private OnSearchClickListener searchClickListener;
    
    /**
     * Inflates the layout before hiding, so every widget field is set before any other method
     * runs; the footer stays GONE until show() or the first showState call.
     */
    public FooterViewOfCizuDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.context = context;
        initViews();
        this.setVisibility(View.GONE);
    }
    
    public FooterViewOfCizuDetail(Context context) {
        super(context);
        
        this.context = context;
        initViews();        
        this.setVisibility(View.GONE);
    }   
    
    /**
     * Passes force as false, so an installed full package that needs no upgrade never gets the
     * update prompt through this entry point.
     */
    public void refreshState(boolean isCipinEnabled, boolean isFullEnabled) {
        refreshStateWithForce(isCipinEnabled, isFullEnabled, false);
    }

    /**
     * Checks run in a fixed order and the first match wins. Example: cipin on, ciku installed and
     * current, full on, audio installed and current, DownloadManager.isReady(context, 8) true:
     * force true gives the full update prompt, force false gives idle. Each prompt branch sets
     * downloadType and updateMode before showState, so later broadcasts are matched against that
     * package.
     */
    public void refreshStateWithForce(boolean isCipinEnabled, boolean isFullEnabled, boolean force) {
        // The full package without cipin counts as a parameter error, and the method returns
        // before changing any field, so fullEnabled keeps its old value.
        if ((!isCipinEnabled) && isFullEnabled) {
            DebugUtils.failWithMessage(" params error !!!");
            return;
        }
        
        fullEnabled = isFullEnabled;
        // showState makes the footer VISIBLE even here; STATE_IDLE only hides the prompt
        // containers.
        if (!isCipinEnabled) {
            showState(STATE_IDLE);
            return;
        }
        
        // A missing ciku package outranks an upgrade and every full-package check.
        if (!CikuPackageState.getInstance().isInstalled()) {
            downloadType = 3;
            promptText.setText(R.string.footer_cizu_operation_download_text);
            updateMode = false;
            showState(STATE_DOWNLOAD_PROMPT);
            return;
        }
        
        if (CikuPackageState.getInstance().needsUpgrade()) {
            downloadType = 3;
            promptText.setText(R.string.footer_cizu_operation_update_text);
            updateMode = true;
            showState(STATE_UPDATE_PROMPT);
            return;
        }
        
        // From here on the ciku package is installed and current, so the full-package checks run
        // only when the caller enabled them.
        if (!isFullEnabled) {
            showState(STATE_IDLE);
            return;
        }
        
        if (!AudioPolicy.getInstance().isInstalled()) {
            downloadType = 8;
            fullPromptText.setText(R.string.footer_cizu_full_operation_download_text);
            updateMode = false;
            showState(STATE_FULL_DOWNLOAD_PROMPT);
            return;
        }
        
        if (AudioPolicy.getInstance().needsUpgrade()) {
            downloadType = 8;
            fullPromptText.setText(R.string.footer_cizu_full_operation_update_text);
            updateMode = true;
            showState(STATE_FULL_UPDATE_PROMPT);
            return;
        }
        // Offers the full update only when force is set and DownloadManager.isReady reports type
        // 8, even though AudioPolicy found no upgrade needed.
        if (DownloadManager.isReady(context, 8) && force) {
            downloadType = 8;
            fullPromptText.setText(R.string.footer_cizu_full_operation_update_text);
            updateMode = true;
            showState(STATE_FULL_UPDATE_PROMPT);
            return;
        }        
        showState(STATE_IDLE);
    }

    public void hide() {
        // Only this method and the constructors set GONE; the fields stay as they are, so a
        // matching broadcast later makes the footer visible again through showState.
        this.setVisibility(View.GONE);
    }

    public void show() {
        this.setVisibility(View.VISIBLE);
    }

    public void setSearchClickListener(OnSearchClickListener listener) {
        this.searchClickListener = listener;
    }

    /**
     * Each call creates a new receiver and overwrites the field, so calls should pair one-to-one
     * with unregisterReceiver. Progress only appears while it is registered.
     */
    public void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.kk.dict.cidian.action.broadcast_download_start");
        filter.addAction("com.kk.dict.cidian.action.broadcast_download_step");
        filter.addAction("com.kk.dict.cidian.action.broadcast_download_pause");
        filter.addAction("com.kk.dict.cidian.action.broadcast_download_finished");
        filter.addAction("com.kk.dict.cidian.action.broadcast_unzip_start");
        filter.addAction("com.kk.dict.cidian.action.broadcast_unzip_step");
        filter.addAction("com.kk.dict.cidian.action.broadcast_unzip_finished");
        receiver = new ProgressReceiver();
        context.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver() {
        if(receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
    
    /**
     * Registered without a Handler, so onReceive runs on the main thread and may touch the views.
     * Each branch acts only when the broadcast type equals the current downloadType. Download and
     * unzip both use STATE_DOWNLOADING or STATE_FULL_DOWNLOADING, with AppHelper mapping each
     * stage's step to the value shown on one bar.
     */
    private class ProgressReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            
            if (action.equals("com.kk.dict.cidian.action.broadcast_download_start")) {

                // The flag defaults to true, so a start broadcast without the extra is ignored
                // like a background one.
                boolean isBackground = intent.getBooleanExtra("param_download_background", true);
                if (isBackground) {//background
                    return;
                }
                
                int type = intent.getIntExtra("param_download_type", 0);
                if (type == FooterViewOfCizuDetail.this.downloadType) {
                    // The start event shows 0 directly and does not pass through
                    // AppHelper.getDownloadProgress.
                    int step = 0;
                    
                    //update progress
                    if (type == 3) {
                        updateProgress(step);
                        showState(STATE_DOWNLOADING);
                    } else if (type == 8) {
                        updateProgress(step);
                        showState(STATE_FULL_DOWNLOADING);
                    }
                }                
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_download_step")) {

                boolean isBackground = intent.getBooleanExtra("param_download_background", true);
                if (isBackground) {// background
                    return;
                }
                
                int type = intent.getIntExtra("param_download_type", 0);
                if (type == FooterViewOfCizuDetail.this.downloadType) {
                    int step = intent.getIntExtra("param_download_step", 0);
                    // The raw step is converted by AppHelper.getDownloadProgress for this
                    // downloadType before display, so the bar does not show the step number as it
                    // is.
                    int result = AppHelper.getDownloadProgress(FooterViewOfCizuDetail.this.downloadType, step);

                    //update progress
                    if (type == 3) {
                        updateProgress(result);
                        showState(STATE_DOWNLOADING);
                    } else if (type == 8) {
                        updateProgress(result);
                        showState(STATE_FULL_DOWNLOADING);
                    }
                }                
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_download_finished")) {
                
                boolean isBackground = intent.getBooleanExtra("param_download_background", true);
                if (isBackground) {// background
                    return;
                }
                
                int type = intent.getIntExtra("param_download_type", 0);
                if (type == FooterViewOfCizuDetail.this.downloadType) {
                    boolean result = intent.getBooleanExtra("param_download_result", false);
                    if (result) {//success to download
                        // A successful download shows the mapped value for step 100 and stays in
                        // the downloading state, so the unzip broadcasts can carry on the same
                        // bar.
                        int step = AppHelper.getDownloadProgress(FooterViewOfCizuDetail.this.downloadType, 100);
                        
                        //update progress
                        if (type == 3) {
                            updateProgress(step);
                            showState(STATE_DOWNLOADING);
                        } else if (type == 8) {
                            updateProgress(step);
                            showState(STATE_FULL_DOWNLOADING);                            
                        }
                    } else {//fail to download    
                        // On failure the bar goes back to 0 and the prompt that started the task
                        // returns. Example: updateMode true with type 8 gives
                        // STATE_FULL_UPDATE_PROMPT, and updateMode false with type 3 gives
                        // STATE_DOWNLOAD_PROMPT.
                        if (updateMode) {
                            //update progress
                            if (type == 3) {
                                updateProgress(0);
                                showState(STATE_UPDATE_PROMPT);
                            } else if (type == 8) {
                                updateProgress(0);
                                showState(STATE_FULL_UPDATE_PROMPT);
                            }
                        } else {
                            //update progress
                            if (type == 3) {
                                updateProgress(0);
                                showState(STATE_DOWNLOAD_PROMPT);
                            } else if (type == 8) {
                                updateProgress(0);
                                showState(STATE_FULL_DOWNLOAD_PROMPT);
                            }
                        }
                    }
                }                
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_download_pause")) {

                boolean isBackground = intent.getBooleanExtra("param_download_background", true);
                if (isBackground) {// background
                    return;
                }
                
                int type = intent.getIntExtra("param_download_type", 0);
                // A pause gets the same handling as a failed download: bar reset and the original
                // prompt shown again.
                if (type == FooterViewOfCizuDetail.this.downloadType) {
                    if (updateMode) {
                        //update progress
                        if (type == 3) {
                            updateProgress(0);
                            showState(STATE_UPDATE_PROMPT);
                        } else if (type == 8) {
                            updateProgress(0);
                            showState(STATE_FULL_UPDATE_PROMPT);
                        }
                    } else {
                        //update progress
                        if (type == 3) {
                            updateProgress(0);
                            showState(STATE_DOWNLOAD_PROMPT);
                        } else if (type == 8) {
                            updateProgress(0);
                            showState(STATE_FULL_DOWNLOAD_PROMPT);
                        }
                    }
                }                
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_unzip_start")) {

                // Unzip broadcasts use their own param_unzip_* extra keys, and this flag also
                // defaults to true.
                boolean isBackground = intent.getBooleanExtra("param_unzip_background", true);
                if (isBackground) {// background
                    return;
                }
                
                int type = intent.getIntExtra("param_unzip_type", 0);
                if (type == FooterViewOfCizuDetail.this.downloadType) {
                    int step = 0;
                    // The unzip start goes through AppHelper.getUnzipProgress with step 0, unlike
                    // the download start, so the bar can begin at a mapped non-zero value.
                    int result = AppHelper.getUnzipProgress(FooterViewOfCizuDetail.this.downloadType, step);

                    //update progress
                    if (type == 3) {
                        updateProgress(result);
                        showState(STATE_DOWNLOADING);
                    } else if (type == 8) {
                        updateProgress(result);
                        showState(STATE_FULL_DOWNLOADING);
                    }
                }                
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_unzip_step")) {

                boolean isBackground = intent.getBooleanExtra("param_unzip_background", true);
                if (isBackground) {// background
                    return;
                }
                
                int type = intent.getIntExtra("param_unzip_type", 0);
                if (type == FooterViewOfCizuDetail.this.downloadType) {
                    int step = intent.getIntExtra("param_unzip_step", 0);
                    int result = AppHelper.getUnzipProgress(FooterViewOfCizuDetail.this.downloadType, step);

                    //update progress
                    if (type == 3) {
                        updateProgress(result);
                        showState(STATE_DOWNLOADING);
                    } else if (type == 8) {
                        updateProgress(result);
                        showState(STATE_FULL_DOWNLOADING);
                    }
                }                
            } else if (action.equals("com.kk.dict.cidian.action.broadcast_unzip_finished")) {

                // This branch reads no background flag, so a finished unzip of the tracked type is
                // acted on however the task was started.
                int type = intent.getIntExtra("param_unzip_type", 0);
                if (type == FooterViewOfCizuDetail.this.downloadType) {
                    boolean result = intent.getBooleanExtra("param_unzip_result", false);
                    if (result) {//success to unzip
                        AppHelper.getUnzipProgress(FooterViewOfCizuDetail.this.downloadType, 100);
                        
                        // Once the ciku package is unzipped, the footer moves on to the full
                        // package if the caller enabled it. downloadType switches to 8 so that the
                        // full package broadcasts are tracked, and updateMode matches the prompt.
                        if (type == 3) {
                            //go to next step
                            if (!fullEnabled || AudioPolicy.getInstance().isInstalled()) {
                                if (fullEnabled && AudioPolicy.getInstance().needsUpgrade()) {
                                    downloadType = 8;
                                    updateMode = true;
                                    showState(STATE_FULL_UPDATE_PROMPT);
                                } else {
                                    showState(STATE_IDLE);
                                }
                            } else {
                                downloadType = 8;
                                updateMode = false;
                                showState(STATE_FULL_DOWNLOAD_PROMPT);
                            }
                        } else if (type == 8) {
                            // Finishing the full package ends the sequence and leaves the footer
                            // idle.
                            showState(STATE_IDLE);
                        }
                    } else {//fail to unzip
                        // The same fallback as a failed download, except that the state is shown
                        // before the bar is reset; updateProgress depends only on downloadType, so
                        // the order has no effect.
                        if (updateMode) {
                            //update progress
                            if (type == 3) {
                                showState(STATE_UPDATE_PROMPT);
                                updateProgress(0);
                            } else if (type == 8) {
                                showState(STATE_FULL_UPDATE_PROMPT);
                                updateProgress(0);
                            }
                        } else {
                            //update progress
                            if (type == 3) {
                                showState(STATE_DOWNLOAD_PROMPT);
                                updateProgress(0);
                            } else if (type == 8) {
                                showState(STATE_FULL_DOWNLOAD_PROMPT);
                                updateProgress(0);
                            }
                        }
                    }
                }                
            }
        }
    }

    private void initViews() {
        // inflate with this as root attaches the layout's children to this LinearLayout and
        // returns this, which is why the result can be cast to LinearLayout and searched for the
        // widgets.
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.footer_cizu_detail, this);
        
        baiduSearchButton = (Button) view.findViewById(R.id.footer_cizu_detail_baidu_search_button_id);
        
        promptLayout = (LinearLayout)view.findViewById(R.id.footer_cizu_prompt_linearlayout_id);
        promptOperateLayout = (LinearLayout)view.findViewById(R.id.footer_cizu_detail_prompt_ciku_operate_linearlayout_id);
        promptText = (TextView)view.findViewById(R.id.footer_cizu_detail_prompt_ciku_textview_id);
        downloadingText = (TextView)view.findViewById(R.id.footer_cizu_detail_action_ciku_downloading_button_id);
        downloadProgress = (ProgressBar)view.findViewById(R.id.footer_cizu_detail_download_ciku_step_progressbar_id);
        downloadButton = (Button)view.findViewById(R.id.footer_cizu_detail_action_ciku_download_button_id);
        updateButton = (Button)view.findViewById(R.id.footer_cizu_detail_action_ciku_update_button_id);
        
        fullOperateLayout = (LinearLayout)view.findViewById(R.id.footer_cizu_detail_prompt_ciku_full_operate_linearlayout_id);
        fullPromptText = (TextView)view.findViewById(R.id.footer_cizu_detail_prompt_ciku_full_textview_id);
        fullDownloadingText = (TextView)view.findViewById(R.id.footer_cizu_detail_action_ciku_full_downloading_button_id);
        fullDownloadProgress = (ProgressBar)view.findViewById(R.id.footer_cizu_detail_download_ciku_full_step_progressbar_id);
        fullDownloadButton = (Button)view.findViewById(R.id.footer_cizu_detail_action_ciku_full_download_button_id);
        fullUpdateButton = (Button)view.findViewById(R.id.footer_cizu_detail_action_ciku_full_update_button_id);
        
        // All five buttons share this view as their listener; onClick tells them apart by
        // comparing against these fields.
        baiduSearchButton.setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        fullDownloadButton.setOnClickListener(this);
        fullUpdateButton.setOnClickListener(this);
    }    
    
    public interface OnSearchClickListener {
        void onSearchClick();
    }

    /**
     * msg is the confirmation text for mobile data. On both network paths, tapping while this type
     * is downloading moves the task to the foreground and shows a toast instead of starting again.
     */
    private void startDownload(int msg) {
        // The mobile check comes first, so mobile data always goes through the dialog or the
        // already-downloading toast; otherwise isNetworkAvailable decides between starting
        // directly and the no-network toast.
        if (NetworkUtils.isMobileNetwork(context)) {//mobile network, show confirm
            // This tests the current downloadType, not the button that was pressed; if that type
            // is already running, it is moved to the foreground instead of being started again.
            if (DownloadManager.isDownloading(downloadType)) {
                DownloadManager.moveToForeground(downloadType);
                Toast.makeText(context, R.string.package_downloading, Toast.LENGTH_SHORT).show();
            } else {
                ConfirmDialog dialog = new ConfirmDialog(context);
        
                dialog.setMessage(msg);
                dialog.setNegativeText(R.string.no);
                dialog.setPositiveText(R.string.yes);
                dialog.setPositiveListener(new OnDownloadConfirmListener(this, dialog));
                dialog.setNegativeListener(new OnDownloadCancelListener(this, dialog));
                dialog.show();
            }
        } else if (NetworkUtils.isNetworkAvailable(context)){ //wifi
            if (DownloadManager.isDownloading(downloadType)) {
                DownloadManager.moveToForeground(downloadType);
                Toast.makeText(context, R.string.package_downloading, Toast.LENGTH_SHORT).show();
            } else {
                // On a non-mobile connection the download starts without a dialog, but only if
                // AppHelper.canDownload allows it.
                if (AppHelper.canDownload(context, downloadType)) {
                    DownloadManager.startDownload(context, downloadType, false);
                    Toast.makeText(context, R.string.package_download_start, Toast.LENGTH_SHORT).show();
                }
            }
        } else {
            Toast.makeText(context, R.string.without_network_to_download, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Writes to the ciku or the full widgets according to downloadType, not the state on screen,
     * so downloadType must be set before the call; any other value writes nothing. Example: 42
     * shows "42%". A negative value blanks the text but is still passed to setProgress.
     */
    private void updateProgress(int progress) {
        String txt = "";
        if (progress >= 0) {
            txt = progress + "%";
        }
        if (downloadType == 3) {
            downloadingText.setText(txt);
            downloadProgress.setProgress(progress);
        } else if (downloadType == 8) {
            fullDownloadingText.setText(txt);
            fullDownloadProgress.setProgress(progress);
        }
    }

    /**
     * The whole footer is made VISIBLE first, even for STATE_HIDDEN and STATE_IDLE. Each case sets
     * only some widgets and the rest keep what an earlier state gave them, so every prompt and
     * downloading case resets all children of the group it shows.
     */
    private void showState(int state) {
        this.setVisibility(View.VISIBLE);
        
        switch(state) {
            case STATE_HIDDEN:
                promptOperateLayout.setVisibility(View.GONE);
                promptText.setVisibility(View.GONE);
                promptText.setText("");
                downloadButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.GONE);
                downloadingText.setVisibility(View.GONE);
                fullOperateLayout.setVisibility(View.GONE);
                fullPromptText.setVisibility(View.GONE);
                fullPromptText.setText("");
                fullDownloadButton.setVisibility(View.GONE);
                fullUpdateButton.setVisibility(View.GONE);
                fullDownloadingText.setVisibility(View.GONE);
                promptLayout.setVisibility(View.GONE);
                break;
            case STATE_IDLE:
                // Only the three containers are hidden; the children keep their last visibility
                // and text, which cannot show because every case that reopens a container first
                // resets its children.
                promptOperateLayout.setVisibility(View.GONE);
                fullOperateLayout.setVisibility(View.GONE);
                promptLayout.setVisibility(View.GONE);
                break;
            case STATE_DOWNLOAD_PROMPT:
                promptOperateLayout.setVisibility(View.VISIBLE);
                promptText.setVisibility(View.VISIBLE);
                promptText.setText(R.string.footer_cizu_operation_download_text);
                downloadButton.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.GONE);
                downloadingText.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.GONE);
                fullOperateLayout.setVisibility(View.GONE);
                promptLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_UPDATE_PROMPT:
                promptOperateLayout.setVisibility(View.VISIBLE);
                promptText.setVisibility(View.VISIBLE);
                promptText.setText(R.string.footer_cizu_operation_update_text);
                downloadButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.VISIBLE);
                downloadingText.setVisibility(View.GONE);
                downloadProgress.setVisibility(View.GONE);
                fullOperateLayout.setVisibility(View.GONE);
                promptLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_DOWNLOADING:
                promptOperateLayout.setVisibility(View.VISIBLE);
                promptText.setVisibility(View.VISIBLE);
                promptText.setText(R.string.footer_cizu_operation_text_downloading);
                downloadButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.GONE);
                downloadingText.setVisibility(View.VISIBLE);
                downloadProgress.setVisibility(View.VISIBLE);
                fullOperateLayout.setVisibility(View.GONE);
                promptLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_FULL_DOWNLOAD_PROMPT:
                fullOperateLayout.setVisibility(View.VISIBLE);
                fullPromptText.setVisibility(View.VISIBLE);
                fullPromptText.setText(R.string.footer_cizu_full_operation_download_text);
                fullDownloadButton.setVisibility(View.VISIBLE);
                fullUpdateButton.setVisibility(View.GONE);
                fullDownloadingText.setVisibility(View.GONE);
                fullDownloadProgress.setVisibility(View.GONE);
                promptOperateLayout.setVisibility(View.GONE);
                promptLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_FULL_UPDATE_PROMPT:
                fullOperateLayout.setVisibility(View.VISIBLE);
                fullPromptText.setVisibility(View.VISIBLE);
                fullPromptText.setText(R.string.footer_cizu_full_operation_update_text);
                fullDownloadButton.setVisibility(View.GONE);
                fullUpdateButton.setVisibility(View.VISIBLE);
                fullDownloadingText.setVisibility(View.GONE);
                fullDownloadProgress.setVisibility(View.GONE);
                promptOperateLayout.setVisibility(View.GONE);
                promptLayout.setVisibility(View.VISIBLE);
                break;
            case STATE_FULL_DOWNLOADING:
                fullOperateLayout.setVisibility(View.VISIBLE);
                fullPromptText.setVisibility(View.VISIBLE);
                fullPromptText.setText(R.string.footer_cizu_full_operation_text_downloading);
                fullDownloadButton.setVisibility(View.GONE);
                fullUpdateButton.setVisibility(View.GONE);
                fullDownloadingText.setVisibility(View.VISIBLE);
                fullDownloadProgress.setVisibility(View.VISIBLE);
                promptOperateLayout.setVisibility(View.GONE);
                promptLayout.setVisibility(View.VISIBLE);
                break;
            default:
                // Unknown codes go to DebugUtils.failWithCode, after the footer has already been
                // made visible.
                DebugUtils.failWithCode(state);
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        if (v.equals(updateButton)) {
            startDownload(R.string.mobiledata_upgrade_ciku_package);
        } else if (v.equals(fullUpdateButton)) {
            startDownload(R.string.mobiledata_upgrade_ciku_full_package);
        } else if (v.equals(downloadButton)) {
            startDownload(R.string.mobiledata_download_ciku_package);
        } else if (v.equals(fullDownloadButton)) {
            startDownload(R.string.mobiledata_download_ciku_full_package);
        } else if (v.equals(baiduSearchButton)) {
            // No null check, so setSearchClickListener must be called before the search button can
            // be tapped.
            searchClickListener.onSearchClick();
        }
    }
}
