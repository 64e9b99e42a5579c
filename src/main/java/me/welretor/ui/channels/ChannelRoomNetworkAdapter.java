package me.welretor.ui.channels;

import android.content.ContentValues;
import android.database.Cursor;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.cache.service.CacheManager;
import me.welretor.db.tables.UserTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.model.User;
import me.welretor.util.DDLog;

/** Fetches rooms, messages and users from the server, stores them in the provider, then tells its listeners. */
public class ChannelRoomNetworkAdapter {
    private static final String TAG = "ChannelRoomNetworkAdapter";
    private final ChannelFetcherListener mChannelListener;
    private final MessageFetcherListener mMessageListener;
    private final UserFetcherListener mUserListener;
    private final Set<String> mDetailsRequested = new HashSet<>();

    public interface ChannelFetcherListener {
        /** true as a rooms fetch starts, false once it has ended. */
        void channelFetchEvent(boolean notify);
    }

    public interface MessageFetcherListener {
        void messageFetchEvent();
    }

    public interface UserFetcherListener {
        void userFetchEvent();
    }

    public ChannelRoomNetworkAdapter(ChannelFetcherListener channelListener, MessageFetcherListener messageListener,
                                     UserFetcherListener userListener) {
        mChannelListener = channelListener;
        mMessageListener = messageListener;
        mUserListener = userListener;
    }

    public void fetchRooms() {
        mChannelListener.channelFetchEvent(true);
        ServerApi.getRooms(rooms -> CacheManager.getInstance().storeRooms(rooms, () -> mChannelListener.channelFetchEvent(false)),
                error -> {
                    logError(error);
                    mChannelListener.channelFetchEvent(false);
                });
    }

    public void fetchBlockedUsers() {
        ServerApi.getBlockedUsers(users -> storeUsers(users, null), this::logError);
    }

    /** Fetches the details of the cursor's rooms that this adapter has not asked for yet. */
    public void getTopicChannelData(Cursor cursor) {
        List<String> roomIds = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                String roomId = new Room(cursor).getId();
                if (mDetailsRequested.add(roomId)) {
                    roomIds.add(roomId);
                }
            } while (cursor.moveToNext());
        }
        if (!roomIds.isEmpty()) {
            ServerApi.getRoomDetails(roomIds, rooms -> CacheManager.getInstance().storeRooms(rooms, null), this::logError);
        }
    }

    /** Stores the rooms' messages and moves each room's next message index past them. */
    public void fetchMessages(List<Integer> roomIds) {
        ServerApi.getMessages(roomIds, messages -> {
            List<ContentValues> rows = new ArrayList<>();
            for (Message message : messages) {
                rows.add(message.toContentValues());
                String roomId = String.valueOf(message.getRoomId());
                if (message.getIndex() >= ChannelStateManager.getCurrentMaxMessageIndex(WelreTorApplication.getInstance(), roomId)) {
                    ChannelStateManager.setCurrentMaxMessageIndex(WelreTorApplication.getInstance(), roomId, message.getIndex() + 1);
                }
            }
            CacheManager.getInstance().store(RoomTable.MESSAGES_URI, rows,
                    mMessageListener == null ? null : () -> mMessageListener.messageFetchEvent());
        }, this::logError);
    }

    /**
     * Stores the users of the ids (all the event's users for null), then tells the user listener if
     * any, and only when the server knew a user: the listener looks again for the one it lacks.
     */
    public void fetchUsers(List<String> userIds) {
        ServerApi.getUsers(userIds, users -> storeUsers(users, mUserListener == null || users.isEmpty() ? null : () -> mUserListener.userFetchEvent()),
                this::logError);
    }

    private void storeUsers(List<User> users, Runnable done) {
        List<ContentValues> rows = new ArrayList<>();
        for (User user : users) {
            rows.add(user.toContentValues());
        }
        CacheManager.getInstance().store(UserTable.CONTENT_URI, rows, done);
    }

    private void logError(VolleyError error) {
        DDLog.e(TAG, String.valueOf(error), error);
    }
}
