/*
 * Initializes the ad manager with an app key and channel name, then asks it to show ads after a
 * delay.
 */
package com.cyrirex.zidian.ui.ads;

import android.content.Context;

import com.cyrirex.zidian.ui.view.AdManager;

public class AdStarter {
    
    public static void start(Context context) {
        AdManager.init(context, "YOUR_APP_KEY", "baidu");
        AdManager.delayShow(context);
    }
}
