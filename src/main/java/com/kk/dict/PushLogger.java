/*
 * Routes push SDK log calls to Android debug logging under the tag "DictApplication": the
 * message-only a call is dropped, while the other two are logged.
 */
package com.kk.dict;

import android.util.Log;

class PushLogger implements com.xiaomi.a.a.c.a_2 {
    final DictApplication application;

    PushLogger(DictApplication application) {
        this.application = application;
    }

    @Override
    public void a(String message) {
    }

    @Override
    public void a(String message, Throwable throwable) {
        Log.d("DictApplication", message, throwable);
    }

    @Override
    public void b(String message) {
        Log.d("DictApplication", message);
    }
}
