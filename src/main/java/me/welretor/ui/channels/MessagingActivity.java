/*
 * Opens a messaging screen for one of three intent actions. The channel and direct messaging
 * actions carry everything the screen needs and add their fragment right away. The push action
 * carries only a room id and a sender id, so it shows a progress dialog and starts three jobs in
 * parallel: saving the room if it is missing, loading the sender, and fetching messages. Each
 * finishing job sets its own flag and calls onDataFetchEventCompleted, which adds the direct
 * messaging fragment only when all three flags are true. The network adapter's listener callbacks
 * feed two of these jobs.
 */
package me.welretor.ui.channels;

import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.view.MenuItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.inject.Inject;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.activity.BaseFragmentActivity;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.cache.channels.MessagingManager;
import me.welretor.cache.service.RemoteContentHandler;
import me.welretor.db.dao.DDAsyncQueryHandler;
import me.welretor.db.tables.UserTable;
import me.welretor.model.User;
import me.welretor.ui.itemlists.UtilCursor;
import me.welretor.util.DDLog;

/**
 * This class is responsible for handling messaging and channel related push notification.
 * This class can also be used whenever other classes needs to start direct messaging or channel screen.
 */
public class MessagingActivity extends BaseFragmentActivity implements ChannelRoomNetworkAdapter.MessageFetcherListener, ChannelRoomNetworkAdapter.UserFetcherListener {
    public static final String TAG = "MessagingActivity";

    /**
     * onCreate switches on these action strings, and each factory method sets exactly one of them.
     */
    public static final String ACTION_PUSH = "push";
    public static final String ACTION_DIRECT_MESSAGING = "direct_messaging";
    public static final String ACTION_CHANNEL = "channels";

    /**
     * These extra keys are written by the factory methods and read back by the handle methods, so
     * the two sides must use the same constant.
     */
    public static final String ARG_ROOM_ID = "roomId";
    public static final String ARG_ROOM_TITLE = "roomTitle";
    public static final String ARG_BEGIN_INDEX = "beginIndex";
    public static final String ARG_JOINED_TOPIC_CHANNEL = "hasJoined";
    public static final String ARG_TOPIC_CHANNEL_MEMBER_COUNT = "memberCount";
    public static final String ARG_USERID = "userId";
    public static final String ARG_SENDER = "sender";
    public static final String ARG_SHOULD_JOIN_TOPIC_CHANNEL = "shouldJoin";
    public static final String ARG_END_INDEX = "endIndex";

    /**
     * Created only in handlePushIntent; fetchMessage and the network branch of fetchUser use it,
     * so they are reached only on the push path.
     */
    private ChannelRoomNetworkAdapter mNetworkAdapter;
    /**
     * The push path's three readiness flags start false, and each is set to true by a different
     * job.
     */
    private boolean mMessagesFetched;
    private boolean mUserFetched;
    private boolean mRoomSaved;
    /**
     * Read from ARG_ROOM_ID for every action; fetchMessage parses it with Integer.parseInt, so a
     * non-numeric id throws NumberFormatException there.
     */
    private String roomId;
    /**
     * Set only on the push path. It is the key for the local user query and for the network user
     * fetch.
     */
    private String userId;
    private ProgressDialog mProgressDialog;
    /**
     * Filled from the ARG_SENDER extra on the direct path, or from the query cursor on the push
     * path, then handed to DirectMessagingFragment.
     */
    private User mUser = null;
    private String mRoomTitle;
    private boolean mIsMember;
    private int mMemberCount;
    private boolean mShouldJoin;
    /**
     * Defaults to 0 when the intent has no ARG_BEGIN_INDEX extra.
     */
    private int beginIndex;
    @Inject
    MessagingManager mMessagingManager;

    /*
     * This method will return a intent to start Direct Messaging screen.
     * */
    public static Intent createIntentDirectMessaging(Context context, @NonNull String roomId, int beginIndex, @NonNull User sender) {
        // The sender goes into the intent as an extra, and handleDirectMessagingIntent reads it
        // back with getSerializableExtra.
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra(ARG_ROOM_ID, roomId);
        intent.putExtra(ARG_BEGIN_INDEX, beginIndex);
        intent.putExtra(ARG_SENDER, sender);
        intent.setAction(ACTION_DIRECT_MESSAGING);
        return intent;
    }

    /*
     * This method will return a intent to start Direct Messaging screen from push.
     * */
    public static Intent createIntentForPush(Context context, @NonNull String roomId, @NonNull String senderId) {
        // Only the sender's id travels in this intent; the activity looks up the User itself.
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra(ARG_ROOM_ID, roomId);
        intent.putExtra(ARG_USERID, senderId);
        intent.setAction(ACTION_PUSH);
        return intent;
    }

    /*
     * This method will return a intent to start Channel Messaging screen.
     * */
    public static Intent createIntentChannel(Context context, @NonNull String roomId, @NonNull String roomTitle, int beginIndex, @NonNull boolean hasJoined, int memberCount, boolean shouldJoin) {
        // Channel screens get title, membership, member count and the join flag from these extras
        // instead of loading them.
        Intent intent = new Intent(context, MessagingActivity.class);
        intent.putExtra(ARG_ROOM_ID, roomId);
        intent.putExtra(ARG_ROOM_TITLE, roomTitle);
        intent.putExtra(ARG_BEGIN_INDEX, beginIndex);
        intent.putExtra(ARG_JOINED_TOPIC_CHANNEL, hasJoined);
        intent.putExtra(ARG_TOPIC_CHANNEL_MEMBER_COUNT, memberCount);
        intent.putExtra(ARG_SHOULD_JOIN_TOPIC_CHANNEL, shouldJoin);
        intent.setAction(ACTION_CHANNEL);
        return intent;
    }

    @Override
    public void messageFetchEvent() {
        // If the user or room job has not finished yet, this returns without effect, and a later
        // completion triggers the fragment instead.
        mMessagesFetched = true;
        onDataFetchEventCompleted();
    }

    @Override
    public void userFetchEvent() {
        // Reruns the local query instead of setting mUserFetched directly. The flag is set only
        // when the cursor finally has a row; otherwise another network fetch is requested.
        fetchUser();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WelreTorApplication.getInstance().inject(this);
        Intent intent = getIntent();
        // An intent with no action shows no fragment. roomId is read for every action. A recreated
        // activity keeps the fragment that the fragment manager restored, and shows Up again.
        if (getSupportFragmentManager().findFragmentById(R.id.root_container) != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else if (intent != null && intent.getAction() != null) {
            roomId = intent.getStringExtra(ARG_ROOM_ID);
            switch (intent.getAction()) {
                case ACTION_PUSH:
                    handlePushIntent(intent);
                    break;
                case ACTION_CHANNEL:
                    handleChannelIntent(intent);
                    break;
                case ACTION_DIRECT_MESSAGING:
                    handleDirectMessagingIntent(intent);
                    break;
                default:
                    DDLog.e(TAG, "Missing action for directmessaging");
                    break;
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selectionHandled = false;

        switch (item.getItemId()) {
            case android.R.id.home:
                // Up closes this activity instead of navigating to a parent screen.
                finish();
                selectionHandled = true;
                break;
            default:
                selectionHandled = super.onOptionsItemSelected(item);
                break;
        }
        return selectionHandled;
    }

    /**
     * Start channel messaging screen
     */
    private void handleChannelIntent(Intent intent) {
        // Missing extras fall back to null, false or 0.
        mRoomTitle = intent.getStringExtra(ARG_ROOM_TITLE);
        mIsMember = intent.getBooleanExtra(ARG_JOINED_TOPIC_CHANNEL, false);
        mMemberCount = intent.getIntExtra(ARG_TOPIC_CHANNEL_MEMBER_COUNT, 0);
        mShouldJoin = intent.getBooleanExtra(ARG_SHOULD_JOIN_TOPIC_CHANNEL, false);
        beginIndex = intent.getIntExtra(ARG_BEGIN_INDEX, 0);
        startChannelMessagingFragment();
    }

    /**
     * Start direct messaging screen
     */
    private void handleDirectMessagingIntent(Intent intent) {
        mUser = (User) intent.getSerializableExtra(ARG_SENDER);
        // The push path keeps beginIndex at 0.
        beginIndex = intent.getIntExtra(ARG_BEGIN_INDEX, 0);
        startDirectMessagingFragment();
    }

    /**
     * Save the room if needed, fetch the sender and the messages, then start direct messaging screen
     */
    private void handlePushIntent(Intent intent) {
        // Clears the stored new-message flag, because this push is now being opened.
        ChannelStateManager.setNewMessageReceive(this, false);
        mNetworkAdapter = new ChannelRoomNetworkAdapter(null, this, this);
        setFlockActionBarTitle(R.string.messages);
        createProgressDialog();
        userId = intent.getStringExtra(ARG_USERID);
        // A room already stored for this sender counts as saved at once. Otherwise a GROUP room is
        // built whose only listed member is the sender, with the room id from the intent, and it
        // is inserted off the main thread.
        if (!mMessagingManager.roomExistsForUserId(userId, "GROUP")) {
            List<Integer> userIds = new ArrayList<>();
            // The sender id must be numeric; Integer.parseInt throws NumberFormatException
            // otherwise.
            userIds.add(Integer.parseInt(intent.getStringExtra(ARG_USERID)));
            Room room = new Room("GROUP", null, userIds, Calendar.getInstance().getTime());
            room.setId(roomId);
            new RoomInsertTask().execute(room);
        } else {
            mRoomSaved = true;
        }
        // Both fetches run alongside the room insert. Completion order does not matter, because
        // every completion path checks all three flags.
        fetchUser();
        fetchMessage();
    }

    private void fetchMessage() {
        List<Integer> roomIds = new ArrayList<>();
        roomIds.add(Integer.parseInt(roomId));
        mNetworkAdapter.fetchMessages(roomIds);
    }

    private void fetchUser() {
        DDAsyncQueryHandler asyncQueryHandler = new DDAsyncQueryHandler(this, new DDAsyncQueryHandler.AsyncQueryCallBack() {
                    @Override
                    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
                        // A row means the user is stored locally. With no row, the cursor is
                        // closed and the adapter is asked to fetch this one user from the network.
                        if (cursor != null && cursor.moveToFirst()) {
                            mUser = User.createUserFromCursor(cursor);
                            mUserFetched = true;
                            onDataFetchEventCompleted();
                            cursor.close();
                        } else {
                            if (cursor != null) {
                                cursor.close();
                            }
                            List<String> userId = new ArrayList<>();
                            // Qualified with MessagingActivity.this because the local list named
                            // userId hides the field.
                            userId.add(MessagingActivity.this.userId);
                            mNetworkAdapter.fetchUsers(userId);
                        }
                    }

                    @Override
                    public void onInsertComplete(int token, Object cookie, Uri uri) {
                    }
                }
        );
        // Token 0 and a null cookie are passed; the callback above ignores both and reads only the
        // cursor.
        asyncQueryHandler.startQuery(0, null, UserTable.buildGetByUserId(userId), UtilCursor.IUserDetailsQuery.PROJECTION, null, null, null);
    }

    private void createProgressDialog() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.retrive_message_string));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Cancelling hides the dialog only; the fetches keep running, and the fragment is still
        // added once all three flags are true.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }

    /*
     * This method will start direct messaging fragment when we get all information that we need.
     * */
    private void onDataFetchEventCompleted() {
        // Example: messages arrive first (false, false), then the user row is found (true, true,
        // false), then the room insert succeeds and the check passes, so the dialog is dismissed
        // and the fragment is added.
        if (mMessagesFetched && mUserFetched && mRoomSaved) {
            if (null != mProgressDialog && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            startDirectMessagingFragment();
        }
    }


    /**
     * Launch instance of new {@link DirectMessagingFragment} as content.
     */
    private void startDirectMessagingFragment() {
        DirectMessagingFragment instance = DirectMessagingFragment.newInstance(roomId, beginIndex, mUser);
        // The fragment is added, not replaced, into root_container. onCreate skips this step when
        // that container already holds a restored fragment.
        getSupportFragmentManager().beginTransaction().add(R.id.root_container, instance).commit();

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Launch instance of new {@link ChannelMessagingFragment} as content.
     */
    private void startChannelMessagingFragment() {
        // Same add-then-Up sequence as the direct screen, but it passes the channel extras that
        // handleChannelIntent read.
        ChannelMessagingFragment instance = ChannelMessagingFragment.newInstance(roomId, mRoomTitle, beginIndex, mIsMember, mMemberCount, mShouldJoin);
        getSupportFragmentManager().beginTransaction().add(R.id.root_container, instance).commit();

        // Show the Up button in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * This class is responsible for saving new rooms to the content provider
     */
    private class RoomInsertTask extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected Boolean doInBackground(Object... params) {
            // The caller passes exactly one Room as the first parameter.
            Room room = (Room) params[0];
            List<Room> list = new ArrayList<Room>();
            list.add(room);
            boolean result = false;
            try {
                List<ContentProviderOperation> operations = new RemoteContentHandler().parseRooms(list);
                String authority = WelreTorApplication.getInstance().getResources().getString(R.string.provider_authority);
                ContentProviderResult[] contentProviderResult = WelreTorApplication.getInstance().getContentResolver().applyBatch(authority, (ArrayList<ContentProviderOperation>) operations);
                // Success means the provider returned one result for every operation in the batch.
                result = contentProviderResult.length == operations.size();
            } catch (IOException e) {
                DDLog.e(TAG, e.toString(), e);
            } catch (RemoteException e) {
                DDLog.e(TAG, e.toString(), e);
            } catch (OperationApplicationException e) {
                DDLog.e(TAG, e.toString(), e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, so setting the flag and checking it here does not race with
            // the other completion callbacks.
            if (result) {
                mRoomSaved = true;
                onDataFetchEventCompleted();
            }
        }
    }
}
