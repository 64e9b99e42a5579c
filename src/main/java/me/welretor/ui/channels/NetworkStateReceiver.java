/*
 * Broadcast receiver that passes the current connectivity to one listener each time it fires. It
 * queries the state fresh rather than reading the broadcast intent.
 */
package me.welretor.ui.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import me.welretor.image.Utils;

/** Tells its listener whether the network is connected on each connectivity change. */
public class NetworkStateReceiver extends BroadcastReceiver {
    private final NetworkChangeEventListener mListener;

    public interface NetworkChangeEventListener {
        void onReceive(boolean networkActive);
    }

    public NetworkStateReceiver(NetworkChangeEventListener listener) {
        // The listener must not be null; onReceive calls it unconditionally.
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        mListener.onReceive(Utils.isNetworkConnected(context));
    }
}
