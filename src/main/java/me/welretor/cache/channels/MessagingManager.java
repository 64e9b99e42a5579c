package me.welretor.cache.channels;

import android.content.Context;
import android.database.Cursor;

import com.android.volley.Response;

import java.util.Collections;

import me.welretor.api.ServerApi;
import me.welretor.api.model.v2.channels.Message;
import me.welretor.cache.service.CacheManager;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.util.DDLog;

/** Joins channels and sends messages through the server, keeping the provider in step. */
public class MessagingManager {
    private static final String TAG = "MessagingManager";
    private static final Response.ErrorListener LOG_ERROR = error -> DDLog.e(TAG, String.valueOf(error), error);
    private final Context mContext;

    public MessagingManager(Context context) {
        mContext = context;
    }

    /** Joins the signed-in user to the channel; the stored room then shows the membership. */
    public void joinTopicChannel(int roomId) {
        ServerApi.joinTopicChannel(roomId, room -> CacheManager.getInstance().storeRooms(Collections.singletonList(room), null), LOG_ERROR);
    }

    /** Sends the message; once the server has it, it is stored in its room. */
    public void sendChatMessage(Message message) {
        ServerApi.sendMessage(message, sent -> CacheManager.getInstance().store(RoomTable.MESSAGES_URI,
                Collections.singletonList(sent.toContentValues()), null), LOG_ERROR);
    }

    public boolean roomExistsForUserId(String userId, String roomType) {
        try (Cursor cursor = mContext.getContentResolver().query(RoomTable.buildRoomForTypeUri(roomType),
                new String[]{RoomTable.ROOM_ID}, RoomTable.USER_IDS + " LIKE ?", new String[]{"%," + userId + ",%"}, null)) {
            return cursor != null && cursor.moveToFirst();
        }
    }
}
