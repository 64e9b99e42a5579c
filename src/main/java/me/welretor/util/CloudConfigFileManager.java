/*
 * Loads the event configuration lazily from a bundled JSON asset, parses it with Gson and caches
 * it in a static field. Setting lookups read the cached config through getEventConfig.
 */
package me.welretor.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.image.Utils;
import me.welretor.model.Admin;

/** The event config, read once from the JSON file that ships in the app's assets. */
public class CloudConfigFileManager {
    private static final String EVENT_CONFIG_FILE = "event_config.json";
    private static Admin sEventConfig;

    /**
     * Synchronized so that concurrent first calls parse the file only once.
     */
    public static synchronized Admin getEventConfig(Context context) {
        if (sEventConfig == null) {
            try (Reader reader = new InputStreamReader(context.getAssets().open(EVENT_CONFIG_FILE), "UTF-8")) {
                sEventConfig = Utils.createGsonParser().fromJson(reader, Admin.class);
            } catch (IOException e) {
                DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(), e);
            }
        }
        return sEventConfig;
    }

    public static boolean isSettingEnabled(Context context, CloudConfigSetting setting) {
        return isSettingEnabled(context, setting, false);
    }

    public static boolean isSettingEnabled(Context context, CloudConfigSetting setting, boolean defaultValue) {
        Admin config = getEventConfig(context);
        // The key is the enum constant's name. A missing config or missing key both give null, and
        // so the default.
        Boolean value = config == null ? null : config.getConfiguration().getSettings().get(setting.name());
        // Example: a setting absent from the file returns false from the two-argument overload, or
        // the given default from this one.
        return value == null ? defaultValue : value;
    }
}
