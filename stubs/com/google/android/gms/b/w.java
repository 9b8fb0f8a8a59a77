// Stand-in for Firebase Auth's main-thread executor (b.w; a() gives the shared one): runs each task
// on the main Looper, where auth state listeners are told.
package com.google.android.gms.b;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public final class w implements Executor {

    private static final w INSTANCE = new w();

    private w() {
    }

    public static w a() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable command) {
        new Handler(Looper.getMainLooper()).post(command);
    }
}
