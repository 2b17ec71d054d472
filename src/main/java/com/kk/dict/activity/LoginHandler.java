package com.kk.dict.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class LoginHandler extends Handler {

    final LoginActivity activity;

    LoginHandler(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Message 1 swaps the logging-in view for the school-type view. Message 2 broadcasts
        // success before finishing. Any other message is ignored.
        switch (msg.what) {
            case 1:
                activity.loggingInLayout.setVisibility(View.GONE);
                activity.schoolTypeLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                activity.sendLoginSuccessBroadcast();
                activity.finish();
                break;
            default:
                break;
        }
    }
}
