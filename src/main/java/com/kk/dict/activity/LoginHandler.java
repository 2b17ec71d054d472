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
        // MSG_SELECT_GRADE swaps the logging-in view for the school-type view. MSG_GRADE_KNOWN
        // broadcasts success before finishing. Any other message is ignored.
        switch (msg.what) {
            case LoginActivity.MSG_SELECT_GRADE:
                activity.loggingInLayout.setVisibility(View.GONE);
                activity.schoolTypeLayout.setVisibility(View.VISIBLE);
                break;
            case LoginActivity.MSG_GRADE_KNOWN:
                activity.sendLoginSuccessBroadcast();
                activity.finish();
                break;
            default:
                break;
        }
    }
}
