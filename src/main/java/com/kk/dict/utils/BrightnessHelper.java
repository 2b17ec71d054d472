/*
 * Stores and applies screen brightness at two levels: a per-window override for one activity, and
 * the device-wide system brightness and auto mode. Three values share one private preferences
 * file: the app brightness as a percentage, a saved system brightness and a saved auto-mode flag.
 * A caller can save the system values before changing them and put them back later.
 * restoreAppBrightness reads the stored percentage and applies it to the window. The system
 * methods read and write Settings.System directly and never consult the stored values.
 */
package com.kk.dict.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

public class BrightnessHelper {

    private static final String TAG = "BrightnessConfig";

    private static final String PREFS_NAME = "screen_brightness_config";

    private static final String KEY_SYSTEM = "system";

    private static final String KEY_APP = "app";

    private static final String KEY_AUTO = "auto";

    /**
     * This is the lowest percentage restoreAppBrightness will apply. Saved values below it,
     * including the default 0, are not applied.
     */
    public static final int MIN_BRIGHTNESS = 5;


    public static void saveAppBrightness(Context context, int brightness) {
        SharedPreferences p = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = p.edit();
        edit.putInt(KEY_APP, brightness);
        // commit writes synchronously, so the value is on disk before the method returns.
        edit.commit();
    }

    public static int getAppBrightness(Context context) {
        SharedPreferences p = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return p.getInt(KEY_APP, 0);
    }

    public static void restoreAppBrightness(Activity activity) {
        int brightness = getAppBrightness(activity);
        // For example, a saved 60 gives a window brightness of 0.6. A saved 0 or 150 sends -1,
        // which becomes -0.01; Android treats a negative override as using the user's preferred
        // brightness.
        if (brightness >= MIN_BRIGHTNESS && brightness <= 100) {
            setWindowBrightness(activity, brightness);
        } else {
            setWindowBrightness(activity, -1);
        }
    }

    public static void setWindowBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams localLayoutParams = activity.getWindow().getAttributes();
        // brightness is a percentage, and dividing by 100.0F gives the 0 to 1 fraction the window
        // expects, so 35 becomes 0.35.
        localLayoutParams.screenBrightness = (brightness / 100.0F);
        activity.getWindow().setAttributes(localLayoutParams);
    }

    public static Boolean isSystemAutoMode(Context context) {
        boolean ret = true;
        try {
            int brightnessMode = Settings.System.getInt(context.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
            ret = brightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
            // A device without the mode setting counts as manual mode, so the boxed result is
            // never null.
            ret = false;
        }
        return ret;
    }

    public static void enableSystemAutoMode(Context context) {
        // Writing Settings.System needs the permission to write system settings; without it this
        // call fails.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void disableSystemAutoMode(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    public static int getSystemBrightness(Context context) {
        int ret = 0;
        ContentResolver cr = context.getContentResolver();
        try {
            // This is the raw system value, not a percentage, and any failure leaves the result at
            // 0.
            ret = Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    public static void setSystemBrightness(Context context, int brightness) {
        Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                brightness);
        // Notifies observers registered on the brightness URI so they see the new value at once.
        context.getContentResolver().notifyChange(uri, null);
    }

    public static void saveSystemBrightness(Context context, int brightness) {
        SharedPreferences p = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = p.edit();
        edit.putInt(KEY_SYSTEM, brightness);
        edit.commit();
    }

    public static int getSavedSystemBrightness(Context context) {
        SharedPreferences p = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no system brightness has been saved.
        return p.getInt(KEY_SYSTEM, 0);
    }

    public static void saveAutoBrightness(Context context, boolean auto) {
        SharedPreferences p = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = p.edit();
        edit.putBoolean(KEY_AUTO, auto);
        edit.commit();
    }

    public static Boolean getSavedAutoBrightness(Context context) {
        SharedPreferences p = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns false when no auto flag has been saved.
        return p.getBoolean(KEY_AUTO, false);
    }

}
