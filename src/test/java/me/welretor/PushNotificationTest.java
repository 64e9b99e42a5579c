/*
 * Delivers push payloads as broadcasts carrying the push receive action and checks the
 * notifications the app posts. Each test checks the notification id, its title, small icon or big
 * text, and the intent stored in its tap and action pending intents. The payload's
 * pushNotificationType and fields decide which screen the tap opens. A message push is skipped for
 * the room that is currently open, and a waitlist route also triggers a user sync and a metric.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import me.welretor.db.tables.UserTable;
import me.welretor.ui.CheckinCommentsFragment;
import me.welretor.ui.OnboardingFlowActivity;
import me.welretor.ui.channels.MessagingActivity;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private ShadowNotificationManager mNotifications;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn("1", "ada@example.com");
        mNotifications = shadowOf((NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private void push(String payload) {
        // The package is set so that only this app's receiver gets the broadcast. Idling the
        // looper then lets the receiver post its notification before the test reads it.
        mContext.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(mContext.getPackageName())
                .putExtra("payload", payload));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent tapOf(Notification notification) {
        // Robolectric keeps the intent wrapped by a PendingIntent, which is how the target of a
        // tap is checked without sending it.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void messagePushOpensDirectRoom() {
        push("{\"pushNotificationType\":5,\"roomId\":\"20\",\"fromUserId\":\"3\",\"fromUserName\":\"Grace\",\"aps\":\"Coffee?\"}");
        // A message notification is posted under the room id, 20 here, so a later push for the
        // same room uses the same id.
        Notification notification = mNotifications.getNotification(20);
        assertEquals("Grace sent a message", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MessagingActivity.ACTION_PUSH, tapOf(notification).getAction());
        assertEquals("3", tapOf(notification).getStringExtra(MessagingActivity.ARG_USERID));
        // A message push also sets new_message in the channel_state preferences.
        assertTrue(mContext.getSharedPreferences("channel_state", 0).getBoolean("new_message", false));
    }

    @Test
    public void noNotificationForTheOpenRoom() {
        ChannelStateManager.setCurrentActiveRoom(mContext, "20");
        push("{\"pushNotificationType\":5,\"roomId\":\"20\",\"fromUserId\":\"3\",\"fromUserName\":\"Grace\"}");
        // The room marked as open gets no notification at all.
        assertEquals(0, mNotifications.size());
    }

    @Test
    public void checkinPushOpensCommentsWithCommentAction() {
        push("{\"pushNotificationType\":1,\"checkinId\":77,\"title\":\"Comment Alert\",\"aps\":\"Ada commented\"}");
        // A check-in push is posted under id 2601. Its tap opens the item details for "checkin-"
        // plus the check-in id.
        Notification notification = mNotifications.getNotification(2601);
        Intent tap = tapOf(notification);
        assertEquals(ItemDetailsFragmentActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("checkin-77", tap.getStringExtra(CheckinCommentsFragment.ARG_ACTIVITY_ID));
        assertEquals("Comment", notification.actions[0].title);
        // The Comment action carries the notification's own id, 2601.
        assertEquals(2601, shadowOf(notification.actions[0].actionIntent).getSavedIntent()
                .getIntExtra(CheckinCommentsFragment.ARG_NOTIFICATION_ID, 0));
    }

    @Test
    public void checkinPushWithoutAlertTitleIsNoGodNotification() {
        push("{\"pushNotificationType\":1,\"checkinId\":78,\"title\":\"Session news\",\"aps\":\"Room changed\"}");
        // A title other than "Comment Alert" still posts under 2601, using the plain notifications
        // icon.
        assertEquals(R.drawable.notifications_icon, mNotifications.getNotification(2601).getSmallIcon().getResId());
    }

    @Test
    public void pushWithoutRouteOrCheckinOpensTheApp() {
        push("{\"pushNotificationType\":2,\"title\":\"Update Alert\",\"aps\":\"Doors open\",\"details\":\"Hall B\"}");
        // A push without a route or check-in uses id 2602.
        Notification notification = mNotifications.getNotification(2602);
        assertEquals("Update Alert", notification.extras.getString(Notification.EXTRA_TITLE));
        // The big text is the aps text and the details joined by a newline.
        assertEquals("Doors open\nHall B", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(OnboardingFlowActivity.class.getName(), tapOf(notification).getComponent().getClassName());
    }

    @Test
    public void waitlistPushSyncsUsersAndTracksCheckpoint() throws Exception {
        push("{\"pushNotificationType\":4,\"title\":\"Waitlist\",\"route\":\"items/waitlist/123\",\"aps\":\"You are in\"}");
        // A route under items opens the item details screen, still under id 2602.
        assertEquals(ItemDetailsFragmentActivity.class.getName(), tapOf(mNotifications.getNotification(2602)).getComponent().getClassName());
        TestServer.waitFor(() -> {
            try (Cursor users = mContext.getContentResolver().query(UserTable.CONTENT_URI, null, null, null, null)) {
                // At least six users must be stored, so the waitlist push starts a user sync.
                return users.getCount() >= 6;
            }
        });
        // A metric mentioning ItemId=123, the number that ends the route, must reach the server.
        TestServer.waitFor(() -> TestServer.metrics().toString().contains("ItemId=123"));
        assertNull(ChannelStateManager.getCurrentActiveRoom(mContext));
    }
}
