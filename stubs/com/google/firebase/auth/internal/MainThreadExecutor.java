// Stand-in for Firebase Auth's main-thread executor (getInstance() gives the shared one): runs each
// task on the main Looper, where auth state listeners are told.
package com.google.firebase.auth.internal;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {

    private static final MainThreadExecutor INSTANCE = new MainThreadExecutor();

    private MainThreadExecutor() {
    }

    public static MainThreadExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        new Handler(Looper.getMainLooper()).post(command);
    }
}
