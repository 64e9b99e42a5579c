/*
 * Maps an attendee between server JSON, users-table rows and ContentValues; because it is
 * Serializable it can travel in a Bundle or Intent.
 */
package me.welretor.model;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

import me.welretor.db.tables.UserTable;

/** An attendee of the event, as the server and the users table hold it. */
public class User implements Serializable {
    private String userId;
    private String firstName;
    private String lastName;
    private String image;
    private boolean blocked;

    /**
     * Reads the cursor's current row by column name, so the projection must include these four
     * columns or getColumnIndexOrThrow throws; the caller positions the cursor.
     */
    public static User createUserFromCursor(Cursor cursor) {
        User user = new User();
        user.userId = cursor.getString(cursor.getColumnIndexOrThrow(UserTable.USER_ID));
        user.firstName = cursor.getString(cursor.getColumnIndexOrThrow(UserTable.FIRST_NAME));
        user.lastName = cursor.getString(cursor.getColumnIndexOrThrow(UserTable.LAST_NAME));
        user.image = cursor.getString(cursor.getColumnIndexOrThrow(UserTable.IMAGE));
        return user;
    }

    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(UserTable.USER_ID, userId);
        values.put(UserTable.FIRST_NAME, firstName);
        values.put(UserTable.LAST_NAME, lastName);
        values.put(UserTable.IMAGE, image);
        // The boolean goes into the INTEGER column as 1 or 0.
        values.put(UserTable.BLOCKED, blocked);
        return values;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        // Examples: "Jo" and null give "Jo " with a trailing space, null and "Lee" give "Lee", and
        // two nulls give an empty string.
        return (firstName == null ? "" : firstName + " ") + (lastName == null ? "" : lastName);
    }
}
