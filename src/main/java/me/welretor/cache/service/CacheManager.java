/*
 * Moves provider writes off the main thread. Each store call wraps its write in an AsyncTask on
 * the shared thread pool and tracks the task in a set until it ends. The optional done callback
 * then runs on the main thread. cancelAllTask cancels whatever is still tracked.
 */
package me.welretor.cache.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import me.welretor.WelreTorApplication;
import me.welretor.api.model.v2.channels.Room;
import me.welretor.db.dao.DDProvider;
import me.welretor.util.DDLog;

/** Runs the background tasks that store fetched data in the provider; they can all be cancelled. */
public class CacheManager {
    private static final String TAG = "CacheManager";
    private static final CacheManager INSTANCE = new CacheManager();
    /**
     * Synchronized because run may be called from any thread, while tasks remove themselves on the
     * main thread.
     */
    private final Set<AsyncTask<Void, Void, Boolean>> mTasks = Collections.synchronizedSet(new HashSet<AsyncTask<Void, Void, Boolean>>());

    public static CacheManager getInstance() {
        return INSTANCE;
    }

    /** Stores the rooms, then runs done (may be null) on the main thread. */
    public void storeRooms(final List<Room> rooms, Runnable done) {
        // Each room becomes an insert, which the provider performs as insert-or-replace; all of
        // them go through one applyBatch call.
        run(() -> resolver().applyBatch(DDProvider.AUTHORITY, new RemoteContentHandler().parseRooms(rooms)), done);
    }

    /** Inserts or replaces the rows, then runs done (may be null) on the main thread. */
    public void store(final Uri uri, final List<ContentValues> rows, Runnable done) {
        // The provider's insert replaces on conflict, so rows that repeat a key overwrite the
        // stored ones.
        run(() -> resolver().bulkInsert(uri, rows.toArray(new ContentValues[0])), done);
    }

    public void cancelAllTask() {
        // Copying takes the set's lock once through toArray, so the loop never walks the live set
        // while another thread changes it.
        for (AsyncTask<Void, Void, Boolean> task : new ArrayList<>(mTasks)) {
            // A cancelled task gets onCancelled instead of onPostExecute, so its done callback
            // never runs; a write already under way may still finish.
            task.cancel(true);
        }
        mTasks.clear();
    }

    private static ContentResolver resolver() {
        return WelreTorApplication.getInstance().getContentResolver();
    }

    private void run(final Callable<?> work, final Runnable done) {
        AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    work.call();
                    return true;
                } catch (Exception e) {
                    DDLog.e(TAG, e.toString(), e);
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean stored) {
                mTasks.remove(this);
                // done also runs after a failed write, because stored is not looked at.
                if (done != null) {
                    done.run();
                }
            }

            @Override
            protected void onCancelled(Boolean stored) {
                mTasks.remove(this);
            }
        };
        mTasks.add(task);
        // The pool runs tasks in parallel, so two stores can finish in either order.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
