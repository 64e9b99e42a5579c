/*
 * Builds a per-class log tag, for example "WelreTor.MapsActivity".
 */
package me.welretor.util;

public class LogUtils {
    public static String getTag(Class<?> type) {
        return DDLog.DEFAULT_TAG + "." + type.getSimpleName();
    }
}
