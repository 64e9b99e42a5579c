/*
 * Fluent builder for one analytics record. Type, identifier and metadata are collected in maps,
 * and track adds the user id, install id and current time before handing the map to
 * ServerApi.trackMetric. Calling track a second time sends the same map again with a new time.
 */
package me.welretor.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;

/** Builds one usage metric; track() sends it to the server. */
public class MetricBuilder {
    private final Map<String, Object> mMetric = new HashMap<>();
    /**
     * Insertion order is kept, so metadata keys appear in the JSON in the order they were added.
     */
    private final Map<String, Object> mMetadata = new LinkedHashMap<>();

    public static MetricBuilder create() {
        return new MetricBuilder();
    }

    public MetricBuilder setMetricType(String type) {
        mMetric.put("type", type);
        return this;
    }

    public MetricBuilder setIdentifier(String identifier) {
        mMetric.put("identifier", identifier);
        return this;
    }

    public MetricBuilder addMetadata(String key, Object value) {
        mMetadata.put(key, value);
        return this;
    }

    public void track() {
        // Reads state through the application instance, so track works only after
        // WelreTorApplication.onCreate has run.
        Context context = WelreTorApplication.getInstance();
        mMetric.put("metadata", mMetadata);
        // Null when nobody is signed in; the metric is still sent.
        mMetric.put("userId", StateManager.getUserId(context));
        mMetric.put("installId", StateManager.getInstallId(context));
        mMetric.put("time", System.currentTimeMillis());
        ServerApi.trackMetric(mMetric);
    }
}
