// Stand-in for Firebase's FirebaseApp: the app object that Firebase's parts hang on, made at start
// by FirebaseInitProvider from the manifest. It takes the token provider (FirebaseAuth) and hears
// each change of the signed-in user.
package com.google.firebase;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.internal.InternalTokenProvider;

public class FirebaseApp {

    private static final String TAG = "FirebaseApp";
    private static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Object LOCK = new Object();
    private static FirebaseApp defaultApp;

    private final Context context;
    private final String name;
    private final FirebaseOptions options;
    private InternalTokenProvider tokenProvider;

    private FirebaseApp(Context context, String name, FirebaseOptions options) {
        this.context = context;
        this.name = name;
        this.options = options;
    }

    /**
     * Makes the default app for the application of the given context, with the options its
     * resources give. Runs once per process, from FirebaseInitProvider.
     */
    public static FirebaseApp initializeApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        synchronized (LOCK) {
            defaultApp = new FirebaseApp(applicationContext, DEFAULT_APP_NAME, FirebaseOptions.fromResource(applicationContext));
            Log.i(TAG, "Default FirebaseApp initialized for " + applicationContext.getPackageName());
            return defaultApp;
        }
    }

    public static FirebaseApp getInstance() {
        synchronized (LOCK) {
            if (defaultApp == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                        + "Make sure FirebaseInitProvider is declared in the manifest.");
            }
            return defaultApp;
        }
    }

    public Context getApplicationContext() {
        return context;
    }

    public FirebaseOptions getOptions() {
        return options;
    }

    /**
     * The key under which Firebase's parts keep this app's data on the device (the same in every
     * run of the app).
     */
    public String getPersistenceKey() {
        return Base64.encodeToString(name.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public void setTokenProvider(InternalTokenProvider tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    public void notifyAuthStateChanged(InternalTokenProvider tokenProvider, FirebaseUser user) {
        Log.d(TAG, "Auth state of " + name + ": " + (user != null ? user.getUid() : "signed out"));
    }
}
