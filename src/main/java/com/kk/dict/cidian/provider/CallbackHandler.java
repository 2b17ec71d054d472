/*
 * Unpacks result messages posted by AsyncHandlerBase workers and hands code and payload to the
 * caller's ResultCallback on this handler's thread.
 */
package com.kk.dict.cidian.provider;

import android.os.Handler;
import android.os.Message;

import com.kk.dict.utils.DebugUtils;

class CallbackHandler extends Handler {

    CallbackHandler(AsyncHandlerBase owner) {
        this.owner = owner;
    }

    final AsyncHandlerBase owner;

    public void handleMessage(Message msg) {

        super.handleMessage(msg);

        switch (msg.what) {
            case AsyncHandlerBase.whatResult: {
                AsyncHandlerBase.CallbackMessage cm = (AsyncHandlerBase.CallbackMessage)msg.obj;

                // A null callback means the result is dropped.
                if (cm.callback != null) {
                    ((AsyncHandlerBase.ResultCallback)cm.callback).onResult(cm.code, cm.payload);
                }

                break;
            }

            default:
                // Any other what value is reported with its code.
                DebugUtils.failWithCode(msg.what);
                break;
        }
    }
}
