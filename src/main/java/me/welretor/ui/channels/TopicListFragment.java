/*
 * Lists topic channels: a CursorLoader reads TOPIC rooms from the local room table into
 * TopicListAdapter, while a ChannelRoomNetworkAdapter fetches rooms from the network. The network
 * adapter reports progress through channelFetchEvent, which shows the sync menu item during a
 * fetch and reloads the cursor when the fetch ends. A connectivity receiver, registered in
 * onCreate and unregistered in onDestroy, shows or hides a no-network frame. Every loaded room is
 * recorded in trackedChannels, and onStop reports them all as one impression metric.
 */
package me.welretor.ui.channels;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import it.gmariotti.recyclerview.adapter.SwingBottomInAnimationAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import me.welretor.R;
import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.TrackerHelper;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.ui.BaseFragment;
import me.welretor.ui.BaseNavigationDrawerFragmentActivity;
import me.welretor.ui.NoNetworkConnectionFragment;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

/**
 * Fragment listing topic channels
 *
 */
public class TopicListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, NetworkStateReceiver.NetworkChangeEventListener, ChannelRoomNetworkAdapter.ChannelFetcherListener{
    private Intent intent;
    private Context mContext;
    private BroadcastReceiver mNetworkStateReceiver;
    private NoNetworkConnectionFragment mNetworkErrorFragment;
    private static final int CHANNEL_ROOM_LIST_LOADER_ID = 1900;
    private RecyclerView mRecyclerView;
    private ChannelRoomNetworkAdapter mChannelRoomNetworkAdapter;
    private MenuItem mSyncMenuItem;
    private Cursor mCursor;
    /**
     * Keyed by room id, so reloading the same rooms replaces entries instead of duplicating them.
     * No code here removes entries, so each onStop reports every room seen since the fragment was
     * created.
     */
    private Map<String, TrackerHelper.TrackedChannel> trackedChannels = new HashMap<String, TrackerHelper.TrackedChannel>();

    private LinearLayoutManager mLayoutManager;
    private TopicListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNetworkStateReceiver = new NetworkStateReceiver(this);
        // Registered before the view exists, so network callbacks can arrive while
        // mNetworkErrorFragment is still null; the show and hide helpers check for that.
        getActivity().registerReceiver(mNetworkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void channelFetchEvent(boolean notify) {
        // true means a fetch is running, so the sync item is shown if hidden. false means the
        // fetch finished: the item is hidden and, only if it had been shown and the fragment is
        // visible, the loader restarts to pick up new rows. Before the menu exists, mSyncMenuItem
        // is null and both cases do nothing.
        if (notify) {
            if (mSyncMenuItem != null && !mSyncMenuItem.isVisible()) {
                updateActionBarSync(true);
            }
        } else {
            if (mSyncMenuItem != null && mSyncMenuItem.isVisible()) {
                updateActionBarSync(false);
                if (isVisible()) {
                    getLoaderManager().restartLoader(CHANNEL_ROOM_LIST_LOADER_ID, null, this);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the database each time the fragment returns to the foreground, so rows
        // written while it was away appear.
        getLoaderManager().restartLoader(CHANNEL_ROOM_LIST_LOADER_ID, null, this);
    }

    @Override
    public void onStop() {
        super.onStop();
        trackChannelImpression();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.channel_list_view_layout, container, false);
        // Arguments are turned back into an Intent so that onActivityCreated can read the optional
        // TITLE extra.
        intent = BaseNavigationDrawerFragmentActivity.fragmentArgumentsToIntent(getArguments());

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.topic_list_recycler_view);
        mLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts with whatever cursor the last load left. On first creation that is
        // null, which gives zero rows.
        mAdapter = new TopicListAdapter(getActivity(), mCursor);

        //add swing bottom revealing animation
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter, mRecyclerView);
        mRecyclerView.setAdapter(swingBottomInAnimationAdapter);
        mNetworkErrorFragment = new NoNetworkConnectionFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.no_network_error_frame, mNetworkErrorFragment).commit();

        return rootView;
    }

    @Override
    public void onReceive(boolean networkActive) {
        if (networkActive) {
            hideNetworkErrorFrame();
        } else {
            showNetworkErrorFrame();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mContext is set here, after onCreateView. onCreateLoader reads it, so a loader must not
        // be started before this line.
        mContext = getActivity();
        getFlockActionBar().setTitle(intent.hasExtra("TITLE")?intent.getStringExtra("TITLE"):getResources().getString(R.string.channels));
        getLoaderManager().restartLoader(0, null, this);
        triggerDataSync();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        // Reads rooms of type TOPIC with the shared room projection, ordered by the sort_order
        // column. No selection or arguments are used.
        return new CursorLoader(mContext, RoomTable.buildRoomForTypeUri("TOPIC"), UtilCursor.IRoomQuery.PROJECTION, null, null, "sort_order");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor) {
        mCursor = cursor;
        // Only a non-null, non-empty result reaches the adapter; an empty one leaves the adapter
        // on its previous cursor. The network adapter gets the cursor only once triggerDataSync
        // has created it.
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                mAdapter.swapCursor(cursor);
                if (mChannelRoomNetworkAdapter!=null) {
                    mChannelRoomNetworkAdapter.getTopicChannelData(cursor);
                }

                // Track Impressions for first view
                buildChannelMetricsMap();

            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.chat_room_menu, menu);
        mSyncMenuItem = menu.findItem(R.id.menu_syncing);
        // The sync item shows an indeterminate progress view, and channelFetchEvent toggles
        // whether it is visible.
        mSyncMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        if(mNetworkStateReceiver!=null){
            getActivity().unregisterReceiver(mNetworkStateReceiver);
        }
    }

    private void triggerDataSync() {
        getActivity().setProgressBarIndeterminateVisibility(true);
        // Creates a new network adapter for each sync, with this fragment as listener so
        // channelFetchEvent receives its progress. Rooms are fetched first, then blocked users.
        mChannelRoomNetworkAdapter = new ChannelRoomNetworkAdapter(this, null, null);
        mChannelRoomNetworkAdapter.fetchRooms();
        mChannelRoomNetworkAdapter.fetchBlockedUsers();
    }

    private void updateActionBarSync(boolean syncStatus){
        mSyncMenuItem.setVisible(syncStatus);
    }

    private void showNetworkErrorFrame(){
        if(mNetworkErrorFragment!=null){
            mNetworkErrorFragment.showNoNetworkErrorFrame();
        }
    }
    private void hideNetworkErrorFrame(){
        if(mNetworkErrorFragment!=null){
            mNetworkErrorFragment.hideNoNetworkErrorFrame();
        }
    }

    // Channel Tracker Utils
    // Following utility methods are used in tracking channel analytics.
    // Each loaded channel is added to a channel metrics map so that the data can be reported when the fragment is stopped
    private void buildChannelMetricsMap() {
        // Walks the whole cursor from its first row. This moves the cursor the list adapter
        // shares, which the adapter copes with because it repositions before each read. Any
        // exception, such as a non-numeric id in parseInt, is logged and stops the walk, and the
        // rooms already added are kept.
        try {
            if (mCursor != null) {
                if (mCursor.moveToFirst()) {
                    do {
                        Room channel = new Room(mCursor);
                        trackedChannels.put(channel.getId(), new TrackerHelper.TrackedChannel(Integer.parseInt(channel.getId()), channel.isMember(), 0, channel.getMemberCount()));
                    } while (mCursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            DDLog.e(DDLog.DEFAULT_TAG, ex.toString(), ex);
        }

    }

    /**
     * Utility method to track channel impressions
     */
	private void trackChannelImpression() {
        MetricBuilder.create().setMetricType("impression")
                .setIdentifier("channelList")
                .addMetadata("item", new ArrayList<TrackerHelper.TrackedChannel>(trackedChannels.values()))
                .track();
	}
}
