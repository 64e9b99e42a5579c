/*
 * Names the users table's columns, schema and content URI; a user row is keyed by user_id.
 */
package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

public class UserTable {
    public static final String USERS = "users";
    public static final String USER_ID = "user_id";
    public static final String FIRST_NAME = "first_name";
    public static final String LAST_NAME = "last_name";
    public static final String IMAGE = "image";
    public static final String BLOCKED = "blocked";

    public static final String CREATE = "CREATE TABLE " + USERS + " (" + USER_ID + " TEXT PRIMARY KEY, " + FIRST_NAME
            + " TEXT, " + LAST_NAME + " TEXT, " + IMAGE + " TEXT, " + BLOCKED + " INTEGER)";

    public static final Uri CONTENT_URI = DDProvider.BASE_CONTENT_URI.buildUpon().appendPath(USERS).build();

    public static Uri buildGetByUserId(String userId) {
        // Builds users/user_id/<id>, which the provider turns into the filter user_id=? with the
        // id as its argument.
        return CONTENT_URI.buildUpon().appendPath(USER_ID).appendPath(userId).build();
    }
}
