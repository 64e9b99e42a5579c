/*
 * Seeds one of each kind of leftover state for the current event: a notification, a pending agenda
 * alarm, a queued network request, a room draft and a stored room. It then runs
 * OldEventPlumber.clean and checks that every one of them is gone once its completion callback
 * fires. Cleaning depends on AgendaAlarmService handling a cancel action, which the test has to
 * run by hand.
 */
package me.welretor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.network.EventQueueManager;
import me.welretor.db.tables.channnel.RoomTable;
import me.welretor.util.OldEventPlumber;

@RunWith(RobolectricTestRunner.class)
public class OldEventPlumberTest {
    @Test
    public void cleanCancelsEverythingThenDeletesTheEventsRows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications.notify(7, new Notification());
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // One minute ahead, so the alarm is still scheduled when clean runs.
        alarms.set(AlarmManager.RTC, System.currentTimeMillis() + 60000, PendingIntent.getService(context, 0,
                AgendaAlarmService.createIntent(context, AgendaAlarmService.ACTION_ALARM), PendingIntent.FLAG_IMMUTABLE));
        // The test server is not started here; the request only has to sit in the queue until
        // clean cancels it.
        Request<String> request = new StringRequest(TestServer.URL + "v2/metrics", response -> { }, null);
        EventQueueManager.getInstance().getRequestQueue().add(request);
        ChannelStateManager.setEditTextStateForRoomId(context, "10", "draft");
        ContentValues room = new ContentValues();
        room.put(RoomTable.ROOM_ID, "10");
        room.put(RoomTable.TYPE, "TOPIC");
        context.getContentResolver().insert(RoomTable.CONTENT_URI, room);

        CountDownLatch cleaned = new CountDownLatch(1);
        new OldEventPlumber(context, cleaned::countDown).clean();
        // clean starts AgendaAlarmService with a cancel action. Robolectric only records started
        // services, so the test creates the service and delivers the intent itself.
        Intent cancel = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(AgendaAlarmService.ACTION_CANCEL, cancel.getAction());
        Robolectric.buildService(AgendaAlarmService.class, cancel).create().startCommand(0, 1);

        // The latch is released by the callback given to OldEventPlumber, so this waits up to ten
        // seconds for cleaning to report that it is done.
        assertTrue(cleaned.await(10, TimeUnit.SECONDS));
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(request.isCanceled());
        assertNull(ChannelStateManager.getEditTextStateForRoomId(context, "10"));
        try (Cursor rooms = context.getContentResolver().query(RoomTable.CONTENT_URI, null, null, null, null)) {
            assertEquals(0, rooms.getCount());
        }
    }
}
