package me.welretor.api.model.v2.services;

import me.welretor.ui.channels.ChannelRoomNetworkAdapter;

/** Fetches all the event's users from the server into the users table. */
public class UserDumpFetcher {
    private static boolean sFetched;

    /** The listener (may be null) is told once the users are stored; without forceSync a dump is fetched once. */
    public static void fetchDump(ChannelRoomNetworkAdapter.UserFetcherListener listener, boolean forceSync) {
        if (forceSync || !sFetched) {
            sFetched = true;
            new ChannelRoomNetworkAdapter(null, null, listener).fetchUsers(null);
        }
    }
}
