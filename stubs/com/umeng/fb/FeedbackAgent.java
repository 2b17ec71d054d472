// Stand-in for the Umeng feedback SDK: there is no feedback screen; the call is logged.
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {
	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "feedback is not available");
	}
}
