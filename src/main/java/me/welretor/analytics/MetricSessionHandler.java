package me.welretor.analytics;

import android.content.Context;

/** Opens a usage session when the app comes to the foreground and closes it when the app goes to the background. */
public class MetricSessionHandler {
    private static MetricSessionHandler sInstance;
    private long mSessionStart;

    public static synchronized MetricSessionHandler getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MetricSessionHandler();
        }
        return sInstance;
    }

    public void onAppReturnedToForeground() {
        if (mSessionStart == 0) {
            mSessionStart = System.currentTimeMillis();
            MetricBuilder.create().setMetricType("session").setIdentifier("start").track();
        }
    }

    public void onAppInBackGround() {
        if (mSessionStart != 0) {
            MetricBuilder.create().setMetricType("session").setIdentifier("end")
                    .addMetadata("Duration", System.currentTimeMillis() - mSessionStart).track();
            mSessionStart = 0;
        }
    }
}
