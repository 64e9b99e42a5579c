/*
 * A chat message, either built by Gson or constructed directly, and written to the room table.
 * toContentValues maps each field to a RoomTable column, stores the numeric room and user ids as
 * strings and turns the date into epoch milliseconds.
 */
package me.welretor.api.model.v2.channels;

import android.content.ContentValues;

import java.util.Date;

import me.welretor.db.tables.channnel.RoomTable;

/** A message of a room; its index orders the room's messages. */
public class Message {
    private int index;
    private int roomId;
    private int userId;
    private String type;
    private Data data;
    private Date created;
    private int status;

    public Message(int index, int roomId, int userId, String type, Data data, Date created, int status) {
        this.index = index;
        this.roomId = roomId;
        this.userId = userId;
        this.type = type;
        this.data = data;
        this.created = created;
        this.status = status;
    }

    public int getIndex() {
        return index;
    }

    public int getRoomId() {
        return roomId;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // Stored as text, matching the string ids that Room writes to the same column.
        values.put(RoomTable.ROOM_ID, String.valueOf(roomId));
        values.put(RoomTable.MESSAGE_INDEX, index);
        values.put(RoomTable.MESSAGE_USER_ID, String.valueOf(userId));
        values.put(RoomTable.MESSAGE_TYPE, type);
        // A message without data gets a null body column.
        values.put(RoomTable.MESSAGE_BODY, data == null ? null : data.getBody());
        // A missing date is stored as 0, not null.
        values.put(RoomTable.CREATED, created == null ? 0 : created.getTime());
        values.put(RoomTable.MESSAGE_STATUS, status);
        return values;
    }
}
