/*
 * Volley listener pair that opens a modal progress dialog as soon as it is constructed and
 * dismisses it on either outcome. A success is wrapped in ApiResponse and passed to onResult. An
 * error is turned into a ResponseException, optionally shown as a toast, then passed to onError.
 * It must be built with a live Activity on the UI thread, before its request is sent.
 */
package me.welretor.api.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Map;

import me.welretor.api.impl.base.ApiResponse;
import me.welretor.api.services.ResponseException;
import me.welretor.image.Utils;

/** Shows a progress dialog while a server call runs, then hands on its result or its error. */
public abstract class NetworkRequestProgressDialogCallback<T> implements Response.Listener<T>, Response.ErrorListener {
    private final Activity mActivity;
    private final ProgressDialog mProgressDialog;
    private boolean mShowErrorToast = true;

    public NetworkRequestProgressDialogCallback(Activity activity, int messageResId) {
        mActivity = activity;
        // The dialog is indeterminate and not cancelable, so the back button cannot close it while
        // the call runs.
        mProgressDialog = ProgressDialog.show(activity, "", activity.getString(messageResId), true, false);
    }

    public abstract void onResult(ApiResponse<T> response);

    public abstract void onError(ResponseException e);

    public void setShowErrorToast(boolean showErrorToast) {
        mShowErrorToast = showErrorToast;
    }

    @Override
    public void onResponse(T response) {
        mProgressDialog.dismiss();
        onResult(new ApiResponse<>(response));
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        mProgressDialog.dismiss();
        ResponseException e = toResponseException(error);
        if (mShowErrorToast) {
            // The toast appears before onError runs, so a subclass can prevent it only through
            // setShowErrorToast(false).
            Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        onError(e);
    }

    /** The server's error body {"code", "message"} as a ResponseException. */
    public static ResponseException toResponseException(VolleyError error) {
        // An error that is already a ResponseException is passed through unchanged.
        if (error instanceof ResponseException) {
            return (ResponseException) error;
        }
        if (error.networkResponse == null) {
            // With no HTTP response, as on a timeout or with no connection, the error's string
            // form becomes the message.
            return new ResponseException(String.valueOf(error));
        }
        Map<String, String> body = Utils.deserializeJsonToMap(error.networkResponse.data);
        String code = body.get("code");
        // The code is parsed as a double, so both "1405" and "1405.0" give 1405; a missing code
        // gives 0.
        return new ResponseException(body.get("message"), code == null ? 0 : (int) Double.parseDouble(code));
    }
}
