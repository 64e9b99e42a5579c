package me.welretor.cache.service;

import android.content.ContentProviderOperation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.welretor.api.model.v2.channels.Room;
import me.welretor.db.tables.channnel.RoomTable;

/** Turns data fetched from the server into provider operations. */
public class RemoteContentHandler {
    /** One operation per room that inserts it, or replaces the stored row of the same id. */
    public ArrayList<ContentProviderOperation> parseRooms(List<Room> rooms) throws IOException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (Room room : rooms) {
            operations.add(ContentProviderOperation.newInsert(RoomTable.CONTENT_URI).withValues(room.toContentValues()).build());
        }
        return operations;
    }
}
