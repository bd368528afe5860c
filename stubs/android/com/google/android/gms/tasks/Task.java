// Stand-in for the Play services Task (com.google.android.gms.tasks): a result that is already
// known when the task is handed out; listeners get it on the main thread.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isComplete() { return true; }

    public boolean isSuccessful() { return exception == null; }

    public TResult getResult() { return result; }

    public Exception getException() { return exception; }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        final Task<TResult> task = this;
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(task));
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(listener);
    }
}
