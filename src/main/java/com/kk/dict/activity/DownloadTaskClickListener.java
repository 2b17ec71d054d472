/*
 * Confirm handler that closes the dialog, then runs the activity's inner MovePackageTask to move
 * package data from sourcePath to targetPath.
 */
package com.kk.dict.activity;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;

import com.kk.dict.view.ConfirmDialog;

class DownloadTaskClickListener implements View.OnClickListener {

    final DownloadActivity activity;

    final String sourcePath;

    final String targetPath;

    final ConfirmDialog dialog;

    DownloadTaskClickListener(DownloadActivity activity, ConfirmDialog dialog, String sourcePath, String targetPath) {
        this.activity = activity;
        this.dialog = dialog;
        this.sourcePath = sourcePath;
        this.targetPath = targetPath;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
        DownloadActivity.MovePackageTask task = activity.new MovePackageTask(activity, sourcePath, targetPath);
        // Above API 10, plain execute() runs AsyncTasks one at a time, so the thread pool executor
        // keeps this move from queuing behind other tasks; older releases only offer execute().
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            task.execute();
    }
}
