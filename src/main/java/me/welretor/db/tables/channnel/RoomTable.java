/*
 * Supplies the provider's CREATE statements for both tables and builds filtered URIs that address
 * rooms by type or id and messages by room.
 */
package me.welretor.db.tables.channnel;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The rooms table and the messages table of the rooms, with their content URIs. */
public class RoomTable {
    public static final String ROOMS = "rooms";
    public static final String MESSAGES = "messages";

    public static final String ROOM_ID = "room_id";
    public static final String TYPE = "type";
    public static final String TITLE = "title";
    public static final String DESCRIPTION = "description";
    public static final String IMAGE = "image";
    public static final String MEMBER_COUNT = "member_count";
    public static final String IS_MEMBER = "is_member";
    public static final String SORT_ORDER = "sort_order";
    /**
     * MessagingManager reads this with LIKE '%,<id>,%', so an id matches only when commas surround
     * it, e.g. ",u1,u2,".
     */
    public static final String USER_IDS = "user_ids";
    public static final String CREATED = "created";

    public static final String MESSAGE_INDEX = "msg_index";
    /**
     * Same name as UserTable.USER_ID, so both tables call the user column user_id.
     */
    public static final String MESSAGE_USER_ID = "user_id";
    public static final String MESSAGE_TYPE = "msg_type";
    public static final String MESSAGE_BODY = "body";
    public static final String MESSAGE_STATUS = "status";

    /**
     * room_id is the key, so inserting a known room replaces its row under the provider's conflict
     * rule.
     */
    public static final String CREATE_ROOMS = "CREATE TABLE " + ROOMS + " (" + ROOM_ID + " TEXT PRIMARY KEY, " + TYPE + " TEXT, "
            + TITLE + " TEXT, " + DESCRIPTION + " TEXT, " + IMAGE + " TEXT, " + MEMBER_COUNT + " INTEGER, " + IS_MEMBER
            + " INTEGER, " + SORT_ORDER + " INTEGER, " + USER_IDS + " TEXT, " + CREATED + " INTEGER)";
    /**
     * A message is unique per room_id and msg_index; storing the same pair again replaces the row
     * and gives it a new _id.
     */
    public static final String CREATE_MESSAGES = "CREATE TABLE " + MESSAGES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + ROOM_ID + " TEXT, " + MESSAGE_INDEX + " INTEGER, " + MESSAGE_USER_ID + " TEXT, " + MESSAGE_TYPE + " TEXT, "
            + MESSAGE_BODY + " TEXT, " + CREATED + " INTEGER, " + MESSAGE_STATUS + " INTEGER, UNIQUE (" + ROOM_ID + ", "
            + MESSAGE_INDEX + "))";

    public static final Uri CONTENT_URI = DDProvider.BASE_CONTENT_URI.buildUpon().appendPath(ROOMS).build();
    public static final Uri MESSAGES_URI = DDProvider.BASE_CONTENT_URI.buildUpon().appendPath(MESSAGES).build();

    public static Uri buildRoomForTypeUri(String type) {
        // Type "topic" gives rooms/type/topic, filtered as type=?. appendPath encodes the value,
        // so a slash in it stays one segment.
        return CONTENT_URI.buildUpon().appendPath(TYPE).appendPath(type).build();
    }

    public static Uri buildRoomUri(String roomId) {
        return CONTENT_URI.buildUpon().appendPath(ROOM_ID).appendPath(roomId).build();
    }

    public static Uri buildMessagesUri(String roomId) {
        // Selects a room's messages through room_id=?; their order comes only from the caller's
        // sortOrder.
        return MESSAGES_URI.buildUpon().appendPath(ROOM_ID).appendPath(roomId).build();
    }
}
