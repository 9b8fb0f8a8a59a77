/*
 * Streams a bundled asset into a file path on the worker thread, replacing any file already there.
 * It then broadcasts the given action locally with the outcome, so a receiver gets an answer
 * whether the copy worked or not.
 */
package com.bradetia.my.stationalert.task;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a bundled asset to a file, replacing it. EVENT_RESULT is 0 when copied, else 1.
 */
public class CopyDatabaseTask extends StationTask {
    private static final String TAG = CopyDatabaseTask.class.getSimpleName();
    private final String assetName;
    private final String destinationPath;

    public CopyDatabaseTask(Context context, String action, String assetName, String destinationPath) {
        super(context, action);
        this.assetName = assetName;
        this.destinationPath = destinationPath;
    }

    @Override
    public void run() {
        int result = 0;
        File destination = new File(destinationPath);
        // mkdirs creates the destination folder if it is absent. Its return value is ignored, so a
        // failure here surfaces as an IOException from FileOutputStream below.
        destination.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetName);
             OutputStream out = new FileOutputStream(destination)) {
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } catch (IOException e) {
            Log.e(TAG, "copy of " + assetName + " failed", e);
            // A failed open, read or write leaves result at 1, and any bytes already written stay
            // in the destination file.
            result = 1;
        }

        Intent intent = new Intent(action);
        intent.putExtra("EVENT_RESULT", result);
        broadcast(intent);
    }
}
