/*
 * Cancel listener that answers the pending JsResult with cancel when the native dialog is
 * cancelled rather than closed by a button.
 */
package com.kk.dict.activity;

import android.content.DialogInterface;
import android.webkit.JsResult;

class EventCancelListener implements DialogInterface.OnCancelListener {

    final EventActivity.EventHandler handler;
    final JsResult result;

    EventCancelListener(EventActivity.EventHandler handler, JsResult result) {
        this.handler = handler;
        this.result = result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        result.cancel();
    }
}
