/*
 * Lazily created process singleton that wraps one Volley RequestQueue built on the application
 * context. getInstance is synchronized, so two first calls at the same time still create only one
 * queue. WelreTorApplication.onCreate must have run first, or the queue is built with a null
 * context.
 */
package me.welretor.api.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import me.welretor.WelreTorApplication;

/** Holds the one Volley queue that every server request goes through. */
public class EventQueueManager {
    private static EventQueueManager sInstance;
    private final RequestQueue mRequestQueue;

    private EventQueueManager() {
        mRequestQueue = Volley.newRequestQueue(WelreTorApplication.getInstance());
    }

    public static synchronized EventQueueManager getInstance() {
        if (sInstance == null) {
            sInstance = new EventQueueManager();
        }
        return sInstance;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
