/*
 * Unpacks MSG_RESULT messages posted by a BaseWorker and calls the stored ResultCallback with the
 * request code and result, on the thread whose Looper this handler was created on.
 */
package com.kk.dict.manager;

import android.os.Handler;
import android.os.Message;

import com.kk.dict.utils.DebugUtils;

class ResultHandler extends Handler {
    final BaseWorker worker;

    ResultHandler(BaseWorker worker) {
        this.worker = worker;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case BaseWorker.MSG_RESULT:
            BaseWorker.Payload payload = (BaseWorker.Payload) msg.obj;
            // A null callback is skipped, so the result is dropped silently.
            if (payload.callback != null) {
                ((BaseWorker.ResultCallback) payload.callback).onResult(payload.code, payload.data);
            }
            break;
        default:
            // Any other message code is reported through DebugUtils.
            DebugUtils.failWithCode(msg.what);
        }
    }
}
