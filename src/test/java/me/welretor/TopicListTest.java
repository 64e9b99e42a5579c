/*
 * Robolectric tests of the topic channel list screen against the local test server. setUp starts
 * the server, signs in user 1, runs TopicListActivity through its lifecycle and waits until the
 * RecyclerView shows four rows. Each test then reads those rows or drives the screen, through
 * clicks, a cursor swap done by reflection, a connectivity broadcast or a stop, and checks the
 * views, the started Intent or the metrics the server stored.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.channels.TopicListActivity;
import me.welretor.ui.channels.TopicListAdapter;
import me.welretor.ui.channels.TopicListFragment;

/**
 * The tall screen qualifier gives room to lay out the rows as children at once, which the
 * four-child wait in setUp relies on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class TopicListTest {
    private ActivityController<TopicListActivity> mController;
    /**
     * Rows are read with getChildAt, by laid-out child index, which matches list position only
     * while every row from the top is laid out.
     */
    private RecyclerView mList;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn("1", "ada@example.com");
        mController = Robolectric.buildActivity(TopicListActivity.class, TopicListActivity.createIntent(
                org.robolectric.RuntimeEnvironment.getApplication())).setup();
        mList = (RecyclerView) mController.get().findViewById(R.id.topic_list_recycler_view);
        // The rows come from the server through callbacks on the main looper, so this waits for
        // them; with fewer than four rows setUp fails after 10 s.
        TestServer.waitFor(() -> mList.getChildCount() == 4);
    }

    private View row(int position) {
        return mList.getChildAt(position);
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.topic_name_text)).getText().toString();
    }

    @Test
    public void listsTopicRoomsInSortOrderWithJoinOnlyForEmptyRooms() {
        assertEquals("Announcements", title(0));
        assertEquals("General", title(1));
        assertEquals("Jobs", title(2));
        // General hides the join button and Jobs shows it; rowAndJoinOpenTheChannel checks the
        // same two rows opening with joined true and should-join true.
        assertEquals(View.GONE, row(1).findViewById(R.id.topic_join_button).getVisibility());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.topic_join_button).getVisibility());
        assertEquals("Channels", mController.get().getSupportActionBar().getTitle());
    }

    @Test
    public void emptyingTheCursorEmptiesTheShownList() throws Exception {
        // mAdapter is private in TopicListFragment, so it is read by reflection; renaming that
        // field makes this test throw NoSuchFieldException.
        Field adapter = TopicListFragment.class.getDeclaredField("mAdapter");
        adapter.setAccessible(true);
        Object list = mController.get().getSupportFragmentManager().findFragmentById(R.id.root_container);
        ((TopicListAdapter) adapter.get(list)).swapCursor(null);
        // idle() lets the RecyclerView handle the change and lay out again before the child count
        // is read; swapping in a null cursor must leave zero rows.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, mList.getChildCount());
    }

    @Test
    public void rowAndJoinOpenTheChannel() {
        row(1).performClick();
        // Each call removes the Intent it returns, so the join click below is checked against its
        // own Intent.
        Intent open = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals(MessagingActivity.ACTION_CHANNEL, open.getAction());
        // Row 1 is General, whose room id is 10; row 2 is Jobs with id 12.
        assertEquals("10", open.getStringExtra(MessagingActivity.ARG_ROOM_ID));
        assertEquals("General", open.getStringExtra(MessagingActivity.ARG_ROOM_TITLE));
        // Each default is the opposite of the expected value, so a missing extra fails the
        // assertion instead of passing.
        assertTrue(open.getBooleanExtra(MessagingActivity.ARG_JOINED_TOPIC_CHANNEL, false));
        assertFalse(open.getBooleanExtra(MessagingActivity.ARG_SHOULD_JOIN_TOPIC_CHANNEL, true));

        row(2).findViewById(R.id.topic_join_button).performClick();
        Intent join = shadowOf(mController.get()).getNextStartedActivity();
        assertEquals("12", join.getStringExtra(MessagingActivity.ARG_ROOM_ID));
        assertTrue(join.getBooleanExtra(MessagingActivity.ARG_SHOULD_JOIN_TOPIC_CHANNEL, false));
    }

    @Test
    public void goingOfflineShowsTheNoNetworkFrame() {
        ViewGroup frame = (ViewGroup) mController.get().findViewById(R.id.no_network_error_frame);
        // At start the shadow network counts as connected, so the frame's first child is hidden.
        assertFalse(frame.getChildAt(0).isShown());
        ConnectivityManager manager = (ConnectivityManager) mController.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the device reads as offline; the broadcast makes the screen
        // check again, and idle() delivers it.
        shadowOf(manager).setActiveNetworkInfo(null);
        mController.get().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(frame.getChildAt(0).isShown());
    }

    /** The impression metrics the server has kept that list all four topic channels. */
    private static long fullImpressions() throws Exception {
        // Counts only impressions whose metadata item list has four entries, one per channel; an
        // impression without metadata or item would make the cast or lookup throw.
        return TestServer.metrics().stream().filter(metric -> "impression".equals(metric.get("type"))
                && ((List<?>) ((Map<?, ?>) metric.get("metadata")).get("item")).size() == 4).count();
    }

    @Test
    public void stoppingSendsImpressionOfEachChannel() throws Exception {
        // The server is shared by all tests, so the count is taken first and the test waits for
        // exactly one more, not for a fixed total.
        long before = fullImpressions();
        // pause then stop takes the activity through onStop; the metric reaches the server
        // asynchronously, so the test waits for it.
        mController.pause().stop();
        TestServer.waitFor(() -> fullImpressions() == before + 1);
    }
}
