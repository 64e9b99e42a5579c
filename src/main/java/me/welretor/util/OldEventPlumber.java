package me.welretor.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import me.welretor.ChannelStateManager;
import me.welretor.WelreTorApplication;
import me.welretor.alarm.AgendaAlarmService;
import me.welretor.api.network.EventQueueManager;
import me.welretor.cache.service.CacheManager;
import me.welretor.db.dao.DDProvider;
import me.welretor.events.AgendaAlarmEvents;

/**
 * OldEventPlumber cleans the old event data from
 * Device, both database and
 * context work done in
 * this class. The database is cleaned
 * on a background thread.
 */

public class OldEventPlumber {


    /**
     * Log tag used when the background delete fails.
     */
    private final static String TAG = LogUtils.getTag(OldEventPlumber.class);


    private Context mContext;

    @Inject
    CacheManager mCacheManager;

    private boolean isCleaningDb;

    @Inject
    EventQueueManager mEventQueueManager;

    private EventCleanerListener mEventCleanerListener;

    /**
     * Creates instance of this class
     * registers DI for injecting dependencies
     */

    public OldEventPlumber(@NonNull Context context,EventCleanerListener eventCleanerListener) {
        mEventCleanerListener=eventCleanerListener;
        // The application context is kept, so the instance never holds an activity. The cast below
        // requires the application to be WelreTorApplication.
        mContext=context.getApplicationContext();
        ((WelreTorApplication)mContext).inject(this);
        // Registered until stop runs, which happens only after the database thread finishes.
        EventBus.getDefault().register(this);
    }

    /**
     * clear the old event data from device
     */
    public void clean(){
        // No database delete starts here. It waits for AgendaAlarmCanceledEvent on the bus.
        cancelPendingNetworkRequests();
        cancelNotificationFromOldEvent();
        cancelPendingAgendaNotifications();
        cancelPendingCacheTask();
        removeChannelStates();
    }

    /**
     * remove listener to avoid leak
     */
    public void removeListener() {
        mEventCleanerListener=null;
    }

    /**
     * removes channel states which are cached on device
     */
    public void removeChannelStates(){
        ChannelStateManager.clearChannelState(mContext);
    }

    /**
     * when AgendaAlarmCanceledEvent is pushed to bus start
     * cleaning old db
     */
    public void onEvent(AgendaAlarmEvents.AgendaAlarmCanceledEvent agendaAlarmCanceledEvent){
        // Guards against a repeated event starting a second delete thread.
        if(!isCleaningDb){
            // Set before the thread starts, which deletes only when it sees the flag.
            isCleaningDb=true;
            cleanOldDB();
        }

    }

    private void cancelNotificationFromOldEvent() {
        NotificationManager notificationManager= (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels every notification this app has posted, not only those from the old event.
        notificationManager.cancelAll();
    }

    private void cancelPendingAgendaNotifications() {
        Intent service = AgendaAlarmService.createIntent(mContext,"CANCEL");
        mContext.startService(service);
    }


    private void cancelPendingNetworkRequests() {
        // The filter accepts every request, so the whole queue is cancelled.
        mEventQueueManager.getRequestQueue().cancelAll(new RequestQueue.RequestFilter(){
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    private void cancelPendingCacheTask() {
        mCacheManager.cancelAllTask();
    }

    private void cleanOldDB() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(isCleaningDb) {
                        // Null selection and arguments delete every row under this URI.
                        mContext.getContentResolver().delete(DDProvider.EventUpdater.CONTENT_URI, null, null);
                    }
                    if(mEventCleanerListener!=null){
                        mEventCleanerListener.onCleaningComplete();
                    }
                }
                catch (Exception e){
                    // If the delete throws, the listener is not told that cleaning completed.
                    DDLog.e(TAG,e.getMessage(),e);
                }
                finally {
                    // Runs even on failure, releasing the bus registration and the listener. After
                    // this the instance gets no more events.
                    stop();
                }
            }
        }).start();
    }

    private void stop(){
        EventBus.getDefault().unregister(this);
        removeListener();
    }


    /**
     * callback for db clean complete
     */
    public interface EventCleanerListener {
        void onCleaningComplete();
    }
}
