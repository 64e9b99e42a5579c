/*
 * Thin wrappers over android.util.Log. The one-argument error overload logs under DEFAULT_TAG,
 * while the others take the caller's tag.
 */
package me.welretor.util;

import android.util.Log;

public class DDLog {
    public static final String DEFAULT_TAG = "WelreTor";

    public static void d(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    public static void e(String message) {
        Log.e(DEFAULT_TAG, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
