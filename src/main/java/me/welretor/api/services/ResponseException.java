package me.welretor.api.services;

import com.android.volley.VolleyError;

/** A failed server call, with the server's error code (0 when it gave none). */
public class ResponseException extends VolleyError {
    private final int mErrorCode;

    public ResponseException(String message) {
        this(message, 0);
    }

    public ResponseException(String message, int errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
