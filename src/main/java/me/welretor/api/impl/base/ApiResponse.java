/*
 * Immutable wrapper that carries one parsed server result to
 * NetworkRequestProgressDialogCallback.onResult.
 */
package me.welretor.api.impl.base;

public class ApiResponse<T> {
    private final T mValue;

    public ApiResponse(T value) {
        mValue = value;
    }

    public T getValue() {
        return mValue;
    }
}
