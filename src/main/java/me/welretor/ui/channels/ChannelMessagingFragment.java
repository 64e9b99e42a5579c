/*
 * Shows a room's messages in a list, with a compose box below it. onCreateView reads the
 * arguments, builds the views, sets the room up and asks the server for the room's messages.
 * onActivityCreated then starts two cursor loaders: one feeds the list, and one watches the room
 * row so that when it turns member, setUpRoom runs again and the compose box switches mode.
 * Subclasses override setUpRoom to title the screen and set the compose box up differently.
 */
package me.welretor.ui.channels;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.Collections;

import me.welretor.ChannelStateManager;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.image.Utils;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.itemlists.UtilCursor;

/** A room's messages, kept current from the provider, above the compose box; here a topic channel's. */
public class ChannelMessagingFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Loader ids, used to tell the two loaders apart in the callbacks. onCreateLoader treats any
     * id other than MESSAGES_LOADER as the room loader.
     */
    private static final int MESSAGES_LOADER = 0;
    private static final int ROOM_LOADER = 1;
    protected String mRoomId;
    protected boolean mIsMember;
    protected MessageComposeLayout mComposeLayout;
    private SimpleCursorAdapter mAdapter;

    public static ChannelMessagingFragment newInstance(String roomId, String roomTitle, int beginIndex, boolean isMember,
                                                       int memberCount, boolean shouldJoin) {
        ChannelMessagingFragment fragment = new ChannelMessagingFragment();
        Bundle arguments = new Bundle();
        arguments.putString(MessagingActivity.ARG_ROOM_ID, roomId);
        arguments.putString(MessagingActivity.ARG_ROOM_TITLE, roomTitle);
        arguments.putInt(MessagingActivity.ARG_BEGIN_INDEX, beginIndex);
        arguments.putBoolean(MessagingActivity.ARG_JOINED_TOPIC_CHANNEL, isMember);
        arguments.putInt(MessagingActivity.ARG_TOPIC_CHANNEL_MEMBER_COUNT, memberCount);
        arguments.putBoolean(MessagingActivity.ARG_SHOULD_JOIN_TOPIC_CHANNEL, shouldJoin);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRoomId is read here, before onActivityCreated starts the loaders whose URIs are built
        // from it.
        mRoomId = getArguments().getString(MessagingActivity.ARG_ROOM_ID);
        mIsMember = getArguments().getBoolean(MessagingActivity.ARG_JOINED_TOPIC_CHANNEL);
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        ListView messages = new ListView(getActivity());
        mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null,
                new String[]{RoomTable.MESSAGE_BODY}, new int[]{android.R.id.text1}, 0);
        messages.setAdapter(mAdapter);
        // A height of 0 with weight 1 lets the list take all the height the compose box leaves.
        layout.addView(messages, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        mComposeLayout = new MessageComposeLayout(getActivity());
        layout.addView(mComposeLayout);
        // Must come after the compose box is created, because setUpRoom configures it. An override
        // may also change mIsMember before the check below.
        setUpRoom();
        // Runs the compose box's click handling as if it had been tapped, only on first creation
        // and only for a non-member asked to join. Re-creation skips it.
        if (savedInstanceState == null && !mIsMember && getArguments().getBoolean(MessagingActivity.ARG_SHOULD_JOIN_TOPIC_CHANNEL)) {
            mComposeLayout.onClick(mComposeLayout);
        }
        // mRoomId must be a decimal integer, or parseInt throws. Null listeners are accepted
        // because fetchMessages only calls the message listener when it is set. The messages are
        // stored in the provider that the messages loader reads.
        new ChannelRoomNetworkAdapter(null, null, null).fetchMessages(Collections.singletonList(Integer.parseInt(mRoomId)));
        return layout;
    }

    /** Titles the screen and sets the compose box up for the room. */
    protected void setUpRoom() {
        ((BaseFragmentActivity) getActivity()).setFlockActionBarTitle(getArguments().getString(MessagingActivity.ARG_ROOM_TITLE));
        mComposeLayout.setInfo(mRoomId, "TOPIC", Utils.isNetworkConnected(getActivity()), null, false, mIsMember);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses an existing loader with the same id after re-creation, instead of
        // querying again from scratch.
        getLoaderManager().initLoader(MESSAGES_LOADER, null, this);
        getLoaderManager().initLoader(ROOM_LOADER, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The room counts as active only while this screen is resumed. onPause clears it.
        ChannelStateManager.setCurrentActiveRoom(getActivity(), mRoomId);
    }

    @Override
    public void onPause() {
        super.onPause();
        ChannelStateManager.setCurrentActiveRoom(getActivity(), null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        if (id == MESSAGES_LOADER) {
            // Messages are sorted by MESSAGE_INDEX, so the list shows them in index order.
            return new CursorLoader(getActivity(), RoomTable.buildMessagesUri(mRoomId), UtilCursor.IMessageQuery.PROJECTION,
                    null, null, RoomTable.MESSAGE_INDEX);
        }
        return new CursorLoader(getActivity(), RoomTable.buildRoomUri(mRoomId), UtilCursor.IRoomQuery.PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        if (loader.getId() == MESSAGES_LOADER) {
            // swapCursor leaves the old cursor open for the loader, which owns and closes it.
            mAdapter.swapCursor(cursor);
        } else if (!mIsMember && cursor.moveToFirst() && new Room(cursor).isMember()) {
            // joined: the compose box switches to member mode
            mIsMember = true;
            setUpRoom();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (loader.getId() == MESSAGES_LOADER) {
            // Drops the adapter's reference before the loader closes the cursor. The room cursor
            // is never held, so it needs nothing here.
            mAdapter.swapCursor(null);
        }
    }
}
