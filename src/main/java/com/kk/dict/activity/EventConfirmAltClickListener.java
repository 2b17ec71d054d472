/*
 * Confirm button handler for a page-raised JavaScript dialog. It answers the JsResult with
 * confirm, so the script resumes with a positive reply, then dismisses the native dialog.
 */
package com.kk.dict.activity;

import android.view.View;
import android.webkit.JsResult;

import com.kk.dict.view.ConfirmDialog;

class EventConfirmAltClickListener implements View.OnClickListener {

    final EventActivity.EventHandler handler;
    final JsResult result;
    final ConfirmDialog dialog;

    EventConfirmAltClickListener(EventActivity.EventHandler handler, JsResult result,
            ConfirmDialog dialog) {
        this.handler = handler;
        this.result = result;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        result.confirm();
        dialog.dismiss();
    }
}
