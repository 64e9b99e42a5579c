/*
 * Serves as both Volley listeners for one request. The constructor puts up a spinning dialog that
 * the user cannot cancel. Whichever listener Volley calls dismisses the dialog before passing the
 * response or the error to the subclass.
 */
package me.welretor.api.network.auth;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/** Shows a progress dialog while an identity service call runs, then hands on its answer or its raw error. */
public abstract class IdentityRequestProgressDialogCallback<T> implements Response.Listener<T>, Response.ErrorListener {
    private final ProgressDialog mProgressDialog;

    public IdentityRequestProgressDialogCallback(Activity activity, int messageResId) {
        // The dialog is shown at construction, so build the callback on the main thread just as
        // its request is queued.
        mProgressDialog = ProgressDialog.show(activity, "", activity.getString(messageResId), true, false);
    }

    public abstract void handleResult(T result);

    public abstract void handleError(VolleyError volleyError);

    @Override
    public void onResponse(T response) {
        mProgressDialog.dismiss();
        handleResult(response);
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        mProgressDialog.dismiss();
        handleError(volleyError);
    }
}
