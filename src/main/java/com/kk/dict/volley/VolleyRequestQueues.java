/*
 * Hands out two lazily built queues shared across the process, a cached one and one that skips
 * disk. newRequestQueue builds separate queues that are not shared.
 */
package com.kk.dict.volley;

import android.content.Context;

import com.android.volley.Cache;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoDiskBasedCache;
import com.android.volley.toolbox.Volley;

public class VolleyRequestQueues {

    private static RequestQueue requestQueue;

    private static RequestQueue noDiskRequestQueue;

    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            requestQueue = Volley.newRequestQueue(context);
            return requestQueue;
        }
    }

    /**
     * Shares the requestQueue field with the other overload, so whichever runs first decides the
     * queue's cache; context is unused here.
     */
    public static RequestQueue getRequestQueue(Context context, Cache cache) {
        if (requestQueue != null) {
            return requestQueue;
        } else {
            requestQueue = newRequestQueue(cache);
            return requestQueue;
        }
    }

    public static RequestQueue getNoDiskRequestQueue(Context context) {
        if (noDiskRequestQueue != null) {
            return noDiskRequestQueue;
        } else {
            noDiskRequestQueue = newRequestQueue(new NoDiskBasedCache());
            return noDiskRequestQueue;
        }
    }

    /**
     * Nothing is cached: each call makes a new queue over HttpURLConnection and starts it, so its
     * dispatchers are running before any request is added.
     */
    static RequestQueue newRequestQueue(Cache cache) {
        RequestQueue queue = new RequestQueue(cache, new BasicNetwork(new HurlStack()));
        queue.start();
        return queue;
    }
}
