// Stand-in for Play services' Tasks (c.h in FirebaseAuth.java): tasks that are complete when made.
// a(result) is forResult, a(exception) is forException.
package com.google.android.gms.c;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class h {

    private h() {
    }

    public static <TResult> Task<TResult> a(TResult result) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    public static <TResult> Task<TResult> a(Exception exception) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        source.setException(exception);
        return source.getTask();
    }
}
