/*
 * Turns each received push broadcast into a notification by passing its payload string to
 * PushNotificationHelper.
 */
package me.welretor.ui.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives pushes and shows each payload's notification. */
public class PushNotificationReceiver extends BroadcastReceiver {
    public static final String EXTRA_PAYLOAD = "payload";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The payload is passed raw; it is null when the intent has no payload extra.
        new PushNotificationHelper(context, intent.getStringExtra(EXTRA_PAYLOAD)).showNotification();
    }
}
