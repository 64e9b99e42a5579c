/*
 * Started service that acts on a single action, "CANCEL". It looks up the pending intent for the
 * "ALARM" action, cancels it with AlarmManager and on itself, and posts AgendaAlarmCanceledEvent
 * on the default EventBus. Any other intent does nothing. Every start ends by stopping the
 * service, which is not restarted if it is killed.
 */
package me.welretor.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import de.greenrobot.event.EventBus;

import me.welretor.events.AgendaAlarmEvents;

/** Keeps the agenda alarm with AlarmManager; "CANCEL" cancels it and posts AgendaAlarmCanceledEvent. */
public class AgendaAlarmService extends Service {
    public static final String ACTION_CANCEL = "CANCEL";
    public static final String ACTION_ALARM = "ALARM";

    public static Intent createIntent(Context context, String action) {
        return new Intent(context, AgendaAlarmService.class).setAction(action);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
            // FLAG_NO_CREATE returns the existing PendingIntent, or null if none is set. A match
            // needs the same request code 0 and an equal intent, meaning the same component and
            // action.
            PendingIntent alarm = PendingIntent.getService(this, 0, createIntent(this, ACTION_ALARM),
                    PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
            if (alarm != null) {
                ((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(alarm);
                alarm.cancel();
            }
            // Posted even when no alarm was found to cancel.
            EventBus.getDefault().post(new AgendaAlarmEvents.AgendaAlarmCanceledEvent());
        }
        // stopSelf with this start id stops the service only if no later start has arrived.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
