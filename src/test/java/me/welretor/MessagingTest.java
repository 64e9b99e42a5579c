/*
 * Drives the messaging screen against the test server with user "1" signed in before each test.
 * Small helpers open a channel, direct or push room, wait until the compose input exists, switch
 * the emulated network with a broadcast and count provider rows. The tests cover membership and
 * the join flow, sending, drafts kept across activity destruction, how the send button follows
 * text and connectivity, recreation and how push-opened rooms and their senders are stored
 * locally.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import me.welretor.api.network.EventQueueManager;
import me.welretor.db.tables.UserTable;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.image.Utils;
import me.welretor.model.User;
import me.welretor.ui.channels.MessageComposeLayout;
import me.welretor.ui.channels.MessagingActivity;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn("1", "ada@example.com");
    }

    /**
     * The input view may not exist right after setup, so every open waits for it; tests may then
     * look up compose views without checking for null.
     */
    private ActivityController<MessagingActivity> open(Intent intent) throws Exception {
        ActivityController<MessagingActivity> controller = Robolectric.buildActivity(MessagingActivity.class, intent).setup();
        TestServer.waitFor(() -> controller.get().findViewById(R.id.input_msg_text) != null);
        return controller;
    }

    private ActivityController<MessagingActivity> openChannel(String roomId, boolean member, boolean shouldJoin) throws Exception {
        // Passes 0 as the begin index, which is the argument the recreation test sets to 7 and
        // later reads back through ARG_BEGIN_INDEX.
        return open(MessagingActivity.createIntentChannel(mContext, roomId, "Channel " + roomId, 0, member, 0, shouldJoin));
    }

    /**
     * A null network means offline. The broadcast tells receivers that connectivity changed, and
     * idling the main looper runs them before the caller asserts anything.
     */
    private void networkChanges(NetworkInfo network) {
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        mContext.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View view(ActivityController<MessagingActivity> controller, int id) {
        return controller.get().findViewById(id);
    }

    @Test
    public void nonMemberSeesJoinAndMemberSeesSendAndMessages() throws Exception {
        ActivityController<MessagingActivity> channel = openChannel("11", false, false);
        assertTrue(view(channel, R.id.topic_join_button).isShown());
        assertFalse(view(channel, R.id.message_post_button).isShown());
        // A non-member gets the join button but no send button, and the text box is disabled.
        assertFalse(view(channel, R.id.input_msg_text).isEnabled());

        ActivityController<MessagingActivity> member = openChannel("10", true, false);
        assertFalse(view(member, R.id.topic_join_button).isShown());
        assertTrue(view(member, R.id.message_post_button).isShown());
        assertEquals("Channel 10", member.get().getSupportActionBar().getTitle());
        // The room counts as active only while the screen is resumed: it is "10" here and null
        // after pause.
        assertEquals("10", ChannelStateManager.getCurrentActiveRoom(mContext));
        // Waits for at least two messages, which the test server must provide for room "10".
        TestServer.waitFor(() -> count(RoomTable.buildMessagesUri("10")) >= 2);
        member.pause();
        assertEquals(null, ChannelStateManager.getCurrentActiveRoom(mContext));
    }

    @Test
    public void shouldJoinMakesTheUserAMember() throws Exception {
        ActivityController<MessagingActivity> channel = openChannel("13", false, true);
        TestServer.waitFor(() -> view(channel, R.id.message_post_button).isShown());
        assertFalse(view(channel, R.id.topic_join_button).isShown());
        assertTrue(view(channel, R.id.input_msg_text).isEnabled());
        // Opening with shouldJoin set must register membership on the server as well, so the test
        // reads the room details back from the server.
        assertTrue(TestServer.get("v2/rooms/details?userId=1&ids=13").contains("\"isMember\":true"));
    }

    @Test
    public void directRoomIsOpenForTheSender() throws Exception {
        User grace = Utils.createGsonParser().fromJson("{\"userId\":\"3\",\"firstName\":\"Grace\",\"lastName\":\"Hopper\"}", User.class);
        ActivityController<MessagingActivity> direct = open(MessagingActivity.createIntentDirectMessaging(mContext, "20", 0, grace));
        assertTrue(view(direct, R.id.input_msg_text).isEnabled());
        // The action bar title is the user's first and last name joined by a space.
        assertEquals("Grace Hopper", direct.get().getSupportActionBar().getTitle());
    }

    @Test
    public void openingAPushSavesRoomFetchesSenderThenShowsDirectRoom() throws Exception {
        // Marks a new message as received first, the same flag that a message push sets in
        // PushNotificationTest.
        ChannelStateManager.setNewMessageReceive(mContext, true);
        ActivityController<MessagingActivity> push = open(MessagingActivity.createIntentForPush(mContext, "20", "3"));
        // One GROUP room is saved, and the sender's user row is fetched and stored before the
        // title can read "Grace Hopper".
        assertEquals(1, count(RoomTable.buildRoomForTypeUri("GROUP")));
        assertEquals(1, count(UserTable.buildGetByUserId("3")));
        assertEquals("Grace Hopper", push.get().getSupportActionBar().getTitle());
        assertTrue(count(RoomTable.buildMessagesUri("20")) >= 1);

        open(MessagingActivity.createIntentForPush(mContext, "20", "3"));
        // Opening the same push a second time must not add a second room row.
        assertEquals(1, count(RoomTable.buildRoomForTypeUri("GROUP")));
    }

    @Test
    public void sendReachesServerAndClearsTheBox() throws Exception {
        ActivityController<MessagingActivity> channel = openChannel("10", true, false);
        EditText input = (EditText) view(channel, R.id.input_msg_text);
        // The surrounding spaces are trimmed before sending: the server must receive "Hello from
        // the test".
        input.setText("  Hello from the test  ");
        View send = view(channel, R.id.message_post_button);
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals("", input.getText().toString());
        // After a send the box is empty, so the send button goes back to disabled.
        assertFalse(send.isEnabled());
        TestServer.waitFor(() -> TestServer.get("v2/messages?roomIds=10").contains("\"body\":\"Hello from the test\""));
        // At least three rows, which is one more than the two the membership test waits for, so
        // the sent message is also stored locally.
        TestServer.waitFor(() -> count(RoomTable.buildMessagesUri("10")) >= 3);
    }

    @Test
    public void draftIsRestoredAfterTheViewDetaches() throws Exception {
        ActivityController<MessagingActivity> channel = openChannel("10", true, false);
        ((EditText) view(channel, R.id.input_msg_text)).setText("half a thought ");
        // The draft is saved when the activity is destroyed and is then restored, trimmed, into
        // the next screen for the same room.
        channel.pause().stop().destroy();
        ActivityController<MessagingActivity> again = openChannel("10", true, false);
        EditText input = (EditText) view(again, R.id.input_msg_text);
        assertEquals("half a thought", input.getText().toString());
        // A restored draft counts as text, so send starts out enabled.
        assertTrue(view(again, R.id.message_post_button).isEnabled());

        input.setText("");
        NetworkInfo online = ((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Going offline and back online with an empty box must leave send disabled, so regaining
        // the network does not on its own turn the button back on.
        networkChanges(null);
        networkChanges(online);
        assertFalse(view(again, R.id.message_post_button).isEnabled());
    }

    @Test
    public void composeBoxFollowsTheNetworkAfterItIsAttachedAgain() throws Exception {
        ActivityController<MessagingActivity> channel = openChannel("10", true, false);
        View compose = view(channel, R.id.input_msg_text);
        // Walks up from the text box to its enclosing MessageComposeLayout, which is the view that
        // gets detached and reattached below.
        while (!(compose instanceof MessageComposeLayout)) {
            compose = (View) compose.getParent();
        }
        ViewGroup parent = (ViewGroup) compose.getParent();
        // Two detach and attach cycles, so a second reattach must still leave the layout following
        // network changes.
        for (int i = 0; i < 2; i++) {
            parent.removeView(compose);
            parent.addView(compose);
        }
        ((EditText) view(channel, R.id.input_msg_text)).setText("words");
        assertTrue(view(channel, R.id.message_post_button).isEnabled());
        networkChanges(null);
        assertFalse(view(channel, R.id.message_post_button).isEnabled());
    }

    @Test
    public void channelKeepsItsBeginIndexAndOneScreenAfterRecreation() throws Exception {
        // Begin index 7, member true, shouldJoin false. The value 2 is just carried along.
        ActivityController<MessagingActivity> channel = open(MessagingActivity.createIntentChannel(mContext, "10", "General", 7, true, 2, false));
        channel.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup root = (ViewGroup) view(channel, R.id.root_container);
        // After recreation there must be exactly one child in the container, so the restored
        // fragment is not added a second time, and it keeps its begin index of 7.
        assertEquals(1, root.getChildCount());
        Fragment screen = channel.get().getSupportFragmentManager().findFragmentById(R.id.root_container);
        assertEquals(7, screen.getArguments().getInt(MessagingActivity.ARG_BEGIN_INDEX));
        assertTrue((channel.get().getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
    }

    @Test
    public void pushFromASenderTheServerLacksFetchesItOnce() throws Exception {
        List<String> userFetches = new ArrayList<>();
        // Records every finished request for user "99", a sender that the server does not know.
        EventQueueManager.getInstance().getRequestQueue().addRequestFinishedListener(request -> {
            if (request.getUrl().endsWith("v2/users?ids=99")) {
                userFetches.add(request.getUrl());
            }
        });
        Robolectric.buildActivity(MessagingActivity.class, MessagingActivity.createIntentForPush(mContext, "21", "99")).setup();
        TestServer.waitFor(() -> !userFetches.isEmpty());
        // About one second of idling (40 passes of 25 ms each) gives any repeated fetch time to
        // finish, so that exactly one recorded request proves the fetch is not retried.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertEquals(1, userFetches.size());
    }

    @Test
    public void blankTextOrNoNetworkKeepSendDisabled() throws Exception {
        ActivityController<MessagingActivity> channel = openChannel("10", true, false);
        EditText input = (EditText) view(channel, R.id.input_msg_text);
        // Text that is only spaces counts as blank and keeps send disabled.
        input.setText("   ");
        assertFalse(view(channel, R.id.message_post_button).isEnabled());
        // The network is dropped without a broadcast. Send still ends up disabled once the text
        // changes, so editing the text checks the current network again.
        shadowOf((ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        input.setText("offline words");
        assertFalse(view(channel, R.id.message_post_button).isEnabled());
    }

    private int count(android.net.Uri uri) {
        // Try-with-resources closes the cursor once the count has been read.
        try (Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
