/*
 * Keeps one Volley request queue per application context. getInstance builds it on the first call,
 * with a disk cache in a volley folder under the app's cache directory and an HttpURLConnection
 * stack. Callers then add requests through addToRequestQueue.
 */
package com.wellenia.myvirtualfleet.webservice.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * One Volley request queue for the application.
 */
public class QueueSingleton {

    private static QueueSingleton instance;
    private final Context appContext;
    private final RequestQueue requestQueue;

    private QueueSingleton(Context appContext) {
        this.appContext = appContext;
        // What Volley.newRequestQueue builds, without its legacy Apache HTTP fallback.
        this.requestQueue = new RequestQueue(new DiskBasedCache(new File(appContext.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        // start launches the cache and network dispatcher threads; until it runs, added requests
        // are only queued.
        this.requestQueue.start();
    }

    /**
     * A new application (a new process) gets a new queue.
     */
    public static synchronized QueueSingleton getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        // Compared by identity. A different application context, as a fresh test application
        // gives, stops the old queue's threads and builds a new one.
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new QueueSingleton(appContext);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
