/*
 * Serves three SQLite tables through one content provider. A URI's first path segment picks the
 * table, and an optional column/value pair becomes an equality filter ANDed with the caller's
 * selection. Every write notifies the base URI, which is also the notification URI of every
 * returned cursor, so any change refreshes all open queries. Deleting the event URI clears all
 * three tables.
 */
package me.welretor.db.dao;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

import me.welretor.db.tables.UserTable;
import me.welretor.db.tables.channnel.RoomTable;

/**
 * The event's rooms, messages and users. A URI names a table, optionally followed by a column and the
 * value that rows must have in it: content://authority/table[/column/value].
 */
public class DDProvider extends ContentProvider {
    public static final String AUTHORITY = "me.welretor.provider";
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * Whitelist of the table names a URI may use; the event delete also walks it.
     */
    private static final List<String> TABLES = Arrays.asList(RoomTable.ROOMS, RoomTable.MESSAGES, UserTable.USERS);

    private SQLiteOpenHelper mHelper;

    /** Deleting its URI removes all the event's rows. */
    public static class EventUpdater {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath("event").build();
    }

    @Override
    public boolean onCreate() {
        // The helper's onCreate runs only when the database file does not exist yet, and the
        // database is opened lazily on the first query or write.
        mHelper = new SQLiteOpenHelper(getContext(), "welretor.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(RoomTable.CREATE_ROOMS);
                db.execSQL(RoomTable.CREATE_MESSAGES);
                db.execSQL(UserTable.CREATE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mHelper.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        // Bound to the base URI rather than the table URI, so a write to any table marks this
        // cursor's data as changed.
        cursor.setNotificationUri(getContext().getContentResolver(), BASE_CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A row whose primary or unique key already exists is deleted and reinserted, so storing
        // the same fetched data twice leaves one row.
        mHelper.getWritableDatabase().insertWithOnConflict(table(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        notifyChange();
        // Returns the URI it was given, not one that names the new row.
        return uri;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mHelper.getWritableDatabase().update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int count = 0;
        // Checked before table(), which would reject "event" as an unknown table.
        if (EventUpdater.CONTENT_URI.equals(uri)) {
            for (String table : TABLES) {
                count += db.delete(table, null, null);
            }
        } else {
            count = db.delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
        }
        notifyChange();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(BASE_CONTENT_URI, null);
    }

    private static String table(Uri uri) {
        String table = uri.getPathSegments().get(0);
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    private static String where(Uri uri, String selection) {
        List<String> path = uri.getPathSegments();
        // Fewer than three segments means no column filter, so a bare table/column pair is treated
        // as the plain table.
        if (path.size() < 3) {
            return selection;
        }
        // The column is spliced into the SQL text, so only lower-case letters and underscores are
        // let through; the value goes in as a bound argument.
        if (!path.get(1).matches("[a-z_]+")) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Example: rooms/type/topic with selection "user_ids LIKE ?" gives "type=? AND (user_ids
        // LIKE ?)".
        return path.get(1) + "=?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        List<String> path = uri.getPathSegments();
        if (path.size() < 3) {
            return selectionArgs;
        }
        // The path value fills slot 0 because its ? comes first in where(); the example above
        // gives {"topic", then the caller's arguments}.
        String[] args = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        args[0] = path.get(2);
        if (selectionArgs != null) {
            System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        }
        return args;
    }
}
