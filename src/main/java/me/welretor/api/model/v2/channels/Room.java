/*
 * A messaging room, parsed from server JSON, built on the device for a new group or read from a
 * cursor, and written back through toContentValues. The cursor constructor reads only the display
 * columns, so a room loaded that way has null userIds and created. Writing it back then stores a
 * null user list and a created time of 0.
 */
package me.welretor.api.model.v2.channels;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import java.util.Date;
import java.util.List;

import me.welretor.db.tables.channnel.RoomTable;

/** A messaging room: a TOPIC channel or a GROUP (direct) room. */
public class Room {
    private String id;
    private String type;
    private String title;
    private String description;
    private String image;
    private int memberCount;
    private boolean isMember;
    private int sortOrder;
    private List<Integer> userIds;
    private Date created;

    /**
     * For a room made on the device: it has no id until setId, the member count is the list size
     * and the creator counts as a member. userIds must not be null, or size() throws.
     */
    public Room(String type, String title, List<Integer> userIds, Date created) {
        this.type = type;
        this.title = title;
        this.userIds = userIds;
        this.created = created;
        this.memberCount = userIds.size();
        this.isMember = true;
    }

    /** A row read with UtilCursor.IRoomQuery's projection. */
    public Room(Cursor cursor) {
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor's projection lacks
        // any of these columns.
        id = cursor.getString(cursor.getColumnIndexOrThrow(RoomTable.ROOM_ID));
        type = cursor.getString(cursor.getColumnIndexOrThrow(RoomTable.TYPE));
        title = cursor.getString(cursor.getColumnIndexOrThrow(RoomTable.TITLE));
        description = cursor.getString(cursor.getColumnIndexOrThrow(RoomTable.DESCRIPTION));
        image = cursor.getString(cursor.getColumnIndexOrThrow(RoomTable.IMAGE));
        memberCount = cursor.getInt(cursor.getColumnIndexOrThrow(RoomTable.MEMBER_COUNT));
        // SQLite has no boolean type, so any nonzero value reads as member.
        isMember = cursor.getInt(cursor.getColumnIndexOrThrow(RoomTable.IS_MEMBER)) != 0;
        sortOrder = cursor.getInt(cursor.getColumnIndexOrThrow(RoomTable.SORT_ORDER));
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(RoomTable.ROOM_ID, id);
        values.put(RoomTable.TYPE, type);
        values.put(RoomTable.TITLE, title);
        values.put(RoomTable.DESCRIPTION, description);
        values.put(RoomTable.IMAGE, image);
        values.put(RoomTable.MEMBER_COUNT, memberCount);
        // The boolean is stored as 1 or 0 in SQLite.
        values.put(RoomTable.IS_MEMBER, isMember);
        values.put(RoomTable.SORT_ORDER, sortOrder);
        // The ids are wrapped in commas, so [4, 17] becomes ",4,17,". Every id, the first and last
        // included, then sits between two commas.
        values.put(RoomTable.USER_IDS, userIds == null ? null : "," + TextUtils.join(",", userIds) + ",");
        // A missing date is stored as 0, not null.
        values.put(RoomTable.CREATED, created == null ? 0 : created.getTime());
        return values;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public boolean isMember() {
        return isMember;
    }
}
