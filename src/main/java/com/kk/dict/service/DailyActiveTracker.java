/*
 * Logs at most one daily-active event per local calendar day and passes network-connected notices
 * to EventLogger. track() reads the last logged time from the "daily_active" preferences. When no
 * time is stored, or the calendar day has moved forward, it stores the current time and logs
 * EVENT_NAME. register() and unregister() must be paired on the same context, and unregister()
 * does nothing when no receiver is held.
 */
package com.kk.dict.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.kk.dict.analytics.EventLogger;

import java.util.Calendar;
import java.util.Date;

public class DailyActiveTracker {
    private static final String PREFS_NAME = "daily_active";
    private static final String KEY_TIME = "time";
    private static final String EVENT_NAME = "DailyActive";
    private Context context;
    /**
     * Non-null only between register() and unregister(), which lets unregister() skip a second
     * call.
     */
    private ConnectivityReceiver connectivityReceiver;

    public DailyActiveTracker(Context context) {
        this.context = context;
    }

    /**
     * Call once per unregister(); a second call replaces the field, and unregister() can then no
     * longer reach the earlier receiver.
     */
    public void register() {
        IntentFilter intentFilter
                = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        connectivityReceiver = new ConnectivityReceiver();
        context.registerReceiver(connectivityReceiver, intentFilter);
    }

    public void unregister() {
        if (connectivityReceiver != null) {
            context.unregisterReceiver(connectivityReceiver);
            connectivityReceiver = null;
        }
    }

    public void track() {
        SharedPreferences sharedPreferences
                = context.getSharedPreferences(PREFS_NAME, 0);
        // A stored 0 means nothing was ever recorded, so the first call always logs.
        long time = sharedPreferences.getLong(KEY_TIME, 0);
        if (time == 0) {
            saveTime(sharedPreferences);
            EventLogger.logEvent(context, EVENT_NAME);
        } else {
            Date dm = new Date(time);
            Calendar cm = Calendar
                    .getInstance();
            cm.setTime(dm);

            Date dn = new Date(System.currentTimeMillis());
            Calendar cn = Calendar
                    .getInstance();
            cn.setTime(dn);

            // The checks run only when the stored time lies in the past; if the clock is set back
            // before it, nothing is logged until it passes that time again.
            if (System.currentTimeMillis() > time) {
                // Year, month and day of month are compared in the default time zone. For example,
                // stored 31 May 23:00 and now 1 June 08:00 share the year, but MONTH rises from 4
                // to 5, so the event fires; two times on the same day fail all three checks.
                if (cn.get(Calendar.YEAR)
                        > cm.get(Calendar.YEAR)) {
                    saveTime(sharedPreferences);
                    EventLogger.logEvent(context, EVENT_NAME);
                } else if (cn.get(Calendar.MONTH)
                        > cm.get(Calendar.MONTH)) {
                    saveTime(sharedPreferences);
                    EventLogger.logEvent(context, EVENT_NAME);
                } else if (cn.get(Calendar.DATE)
                        > cm.get(Calendar.DATE)) {
                    saveTime(sharedPreferences);
                    EventLogger.logEvent(context, EVENT_NAME);
                }
            }
        }
    }

    private void saveTime(SharedPreferences sharedPreferences) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(KEY_TIME, System.currentTimeMillis());
        // commit() writes synchronously, so the new time is stored before the event is logged.
        editor.commit();
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager
                        = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // A null result, from no active network or a caught SecurityException, sends
                // nothing.
                NetworkInfo networkInfo = getActiveNetwork(connectivityManager);
                if (networkInfo != null) {
                    NetworkInfo.State networkState = getNetworkState(networkInfo);
                    if (NetworkInfo.State.CONNECTED == networkState) {
                        EventLogger.onNetworkConnected(context);
                    }
                }
            }
        }

        private NetworkInfo getActiveNetwork(ConnectivityManager connectivityManager) {
            NetworkInfo networkInfo = null;
            try {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            } catch (SecurityException e) {
                // Frame 0 of a new Throwable is this method, so the logged tag is this file's name
                // and the line that created it.
                StackTraceElement traceElement
                        = ((new Throwable()).getStackTrace())[0];
                EventLogger.logError(traceElement.getFileName() + ":" + traceElement.getLineNumber()
                        , e.toString());
            }
            return networkInfo;
        }

        private NetworkInfo.State getNetworkState(NetworkInfo networkInfo) {
            // Stays UNKNOWN if getState() throws, and UNKNOWN never matches CONNECTED.
            NetworkInfo.State state = NetworkInfo.State.UNKNOWN;
            try {
                state = networkInfo.getState();
            } catch (SecurityException e) {
                StackTraceElement traceElement
                        = ((new Throwable()).getStackTrace())[0];
                EventLogger.logError(traceElement.getFileName() + ":" + traceElement.getLineNumber()
                        , e.toString());
            }
            return state;
        }
    }
}
