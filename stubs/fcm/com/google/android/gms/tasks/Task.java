// Stand-in for the Firebase Cloud Messaging client (Google Play services Tasks API): no Google push
// servers are reachable here, so this gives the app only the members it calls. A task here is
// already complete when it is handed out.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public final class Task<T> {
    private final T result;
    private final Exception exception;

    private Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    public T getResult() {
        if (exception != null) throw new IllegalStateException("Task failed", exception);
        return result;
    }

    public Exception getException() {
        return exception;
    }

    /** Like the real client without an executor: the listener runs on the main looper. */
    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
