/*
 * Prompt opened with a download type: cancel just closes it, while the change button enables the
 * download source, restarts that download and closes.
 */
package com.kk.dict.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.kk.dict.analytics.EventLogger;
import com.kk.dict.cidian.R;
import com.kk.dict.download.DownloadManager;
import com.umeng.message.PushAgent;

public class NetWorkPromptActivity extends Activity implements
        View.OnClickListener {
    public static final String EXTRA_TYPE = "type";

    private Button changeButton;
    private Button cancelButton;
    private int downloadType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_network);
        // Reports an app start to the Umeng push agent each time this prompt is created.
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        // A missing type extra reads as -1, and the activity then finishes at once without wiring
        // either button.
        downloadType = getIntent().getIntExtra(EXTRA_TYPE, -1);
        if (downloadType == -1) {
            this.finish();
        } else {
            cancelButton = (Button) findViewById(R.id.button_cancel);
            changeButton = (Button) findViewById(R.id.button_change);
            cancelButton.setOnClickListener(this);
            changeButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics resume here is paired with EventLogger.onPause in onPause.
        EventLogger.onResume(this);
        EventLogger.logEvent(this, "network_prompt_resume");
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventLogger.onPause(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(cancelButton)) {
            finish();
        } else if (v.equals(changeButton)) {
            // Download from the source address is enabled before one is started again with the
            // passed download type.
            DownloadManager.enableSource();
            DownloadManager.startDownload(this, downloadType, false);
            finish();
        }
    }
}
