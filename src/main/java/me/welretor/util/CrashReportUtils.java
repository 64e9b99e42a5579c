package me.welretor.util;

/** Reports caught exceptions; with no crash service here, they go to the log. */
public class CrashReportUtils {
    public static void reportException(Throwable throwable) {
        DDLog.e(DDLog.DEFAULT_TAG, "Reported exception", throwable);
    }
}
