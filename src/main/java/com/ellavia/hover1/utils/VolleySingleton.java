/*
 * Lazily creates one Volley request queue for the process and hands every added request to it.
 */
package com.ellavia.hover1.utils;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * 整个应用共用一个Volley请求队列
 */
public class VolleySingleton {

    private static VolleySingleton volleySingleton;
    private final RequestQueue requestQueue;

    /**
     * The application context keeps the queue from holding on to whichever Activity asked first.
     */
    private VolleySingleton(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Synchronized so two threads cannot each build an instance; the context given on later calls
     * is ignored.
     */
    public static synchronized VolleySingleton getVolleySingleton(Context context) {
        if (volleySingleton == null) {
            volleySingleton = new VolleySingleton(context);
        }
        return volleySingleton;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
