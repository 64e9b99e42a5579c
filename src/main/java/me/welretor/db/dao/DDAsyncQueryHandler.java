/*
 * Forwards the query and insert completions of an AsyncQueryHandler to one callback. The work runs
 * on the handler's worker thread, and the callback is invoked on the thread that created this
 * handler, which must have a Looper.
 */
package me.welretor.db.dao;

import android.content.AsyncQueryHandler;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/** Runs provider queries and inserts off the main thread and hands their results to a callback. */
public class DDAsyncQueryHandler extends AsyncQueryHandler {
    private final AsyncQueryCallBack mCallBack;

    /**
     * Token and cookie come back unchanged from the matching startQuery or startInsert call, which
     * lets one callback tell requests apart.
     */
    public interface AsyncQueryCallBack {
        void onQueryComplete(int token, Object cookie, Cursor cursor);

        void onInsertComplete(int token, Object cookie, Uri uri);
    }

    public DDAsyncQueryHandler(Context context, AsyncQueryCallBack callBack) {
        super(context.getContentResolver());
        mCallBack = callBack;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        mCallBack.onQueryComplete(token, cookie, cursor);
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        mCallBack.onInsertComplete(token, cookie, uri);
    }
}
