/*
 * Column projections shared by the cursor loaders. Readers such as Room's cursor constructor
 * expect these columns.
 */
package me.welretor.ui.itemlists;

import me.welretor.db.tables.UserTable;
import me.welretor.db.tables.channnel.RoomTable;

/** Projections of the provider's queries. */
public class UtilCursor {
    public interface IRoomQuery {
        String[] PROJECTION = {RoomTable.ROOM_ID, RoomTable.TYPE, RoomTable.TITLE, RoomTable.DESCRIPTION, RoomTable.IMAGE,
                RoomTable.MEMBER_COUNT, RoomTable.IS_MEMBER, RoomTable.SORT_ORDER};
    }

    public interface IUserDetailsQuery {
        String[] PROJECTION = {UserTable.USER_ID, UserTable.FIRST_NAME, UserTable.LAST_NAME, UserTable.IMAGE};
    }

    public interface IMessageQuery {
        /**
         * "_id" is included because SimpleCursorAdapter, used in ChannelMessagingFragment, needs
         * an _id column in its cursor.
         */
        String[] PROJECTION = {"_id", RoomTable.MESSAGE_INDEX, RoomTable.MESSAGE_USER_ID, RoomTable.MESSAGE_BODY};
    }
}
