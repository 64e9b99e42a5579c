/*
 * Keeps per-room messaging state in the private "channel_state" SharedPreferences file. Each
 * room's draft text and next message index are stored under a key made of a prefix plus the room
 * id, beside a single open-room id and a new-message flag. Every method opens the file through
 * prefs and writes with apply, so the write reaches disk later but reads in the same process see
 * it at once. clearChannelState wipes all of it in one step.
 */
package me.welretor;

import android.content.Context;
import android.content.SharedPreferences;

/** Per-room messaging state (drafts, next message index, the open room), kept in SharedPreferences. */
public class ChannelStateManager {
    private static final String PREFS = "channel_state";
    /**
     * Per-room key prefixes: the draft of room "7" is stored under "draft_7" and its index under
     * "max_index_7".
     */
    private static final String DRAFT = "draft_";
    private static final String MAX_INDEX = "max_index_";
    private static final String NEW_MESSAGE = "new_message";
    private static final String ACTIVE_ROOM = "active_room";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getEditTextStateForRoomId(Context context, String roomId) {
        // Null when no draft was ever saved for this room.
        return prefs(context).getString(DRAFT + roomId, null);
    }

    public static void setEditTextStateForRoomId(Context context, String roomId, String text) {
        prefs(context).edit().putString(DRAFT + roomId, text).apply();
    }

    /** The index the next message sent in the room takes. */
    public static int getCurrentMaxMessageIndex(Context context, String roomId) {
        // 0 for a room with nothing stored, so a room's first message takes index 0.
        return prefs(context).getInt(MAX_INDEX + roomId, 0);
    }

    /** Moves the room's next index on by one, past the message just sent. */
    public static void setCurrentMaxMessageIndex(Context context, String roomId) {
        // Increments the stored value: with 4 stored it writes 5, and with nothing stored it
        // writes 1.
        setCurrentMaxMessageIndex(context, roomId, getCurrentMaxMessageIndex(context, roomId) + 1);
    }

    public static void setCurrentMaxMessageIndex(Context context, String roomId, int index) {
        prefs(context).edit().putInt(MAX_INDEX + roomId, index).apply();
    }

    public static void setNewMessageReceive(Context context, boolean received) {
        prefs(context).edit().putBoolean(NEW_MESSAGE, received).apply();
    }

    public static String getCurrentActiveRoom(Context context) {
        return prefs(context).getString(ACTIVE_ROOM, null);
    }

    public static void setCurrentActiveRoom(Context context, String roomId) {
        prefs(context).edit().putString(ACTIVE_ROOM, roomId).apply();
    }

    public static void clearChannelState(Context context) {
        // Removes every key in this file (drafts, indices, the flag and the active room) but
        // leaves StateManager's separate "state" file alone.
        prefs(context).edit().clear().apply();
    }
}
