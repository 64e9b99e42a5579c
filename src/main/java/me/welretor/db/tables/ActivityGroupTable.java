package me.welretor.db.tables;

import android.net.Uri;

import me.welretor.db.dao.DDProvider;

/** The activity feed's groups, handed to the feed screen as its content URI. */
public class ActivityGroupTable {
    public static final Uri CONTENT_URI = DDProvider.BASE_CONTENT_URI.buildUpon().appendPath("activity_groups").build();
}
