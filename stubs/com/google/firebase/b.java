// Stand-in for Firebase's FirebaseApp (b in FirebaseAuth.java): the app object that Firebase's
// parts hang on, made at start by FirebaseInitProvider from the manifest. d() is the default app,
// a() its context, c() its options, f() its persistence key; a(provider) takes the token provider
// (FirebaseAuth) and a(provider, user) hears each change of the signed-in user.
package com.google.firebase;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.b.fk;
import com.google.firebase.auth.FirebaseUser;

public class b {

    private static final String TAG = "FirebaseApp";
    private static final String DEFAULT_APP_NAME = "[DEFAULT]";
    private static final Object LOCK = new Object();
    private static b defaultApp;

    private final Context context;
    private final String name;
    private final FirebaseOptions options;
    private fk tokenProvider;

    private b(Context context, String name, FirebaseOptions options) {
        this.context = context;
        this.name = name;
        this.options = options;
    }

    /**
     * Makes the default app for the application of the given context, with the options its
     * resources give. Runs once per process, from FirebaseInitProvider.
     */
    public static b initializeApp(Context context) {
        Context applicationContext = context.getApplicationContext();
        synchronized (LOCK) {
            defaultApp = new b(applicationContext, DEFAULT_APP_NAME, FirebaseOptions.fromResource(applicationContext));
            Log.i(TAG, "Default FirebaseApp initialized for " + applicationContext.getPackageName());
            return defaultApp;
        }
    }

    public static b d() {
        synchronized (LOCK) {
            if (defaultApp == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this process. "
                        + "Make sure FirebaseInitProvider is declared in the manifest.");
            }
            return defaultApp;
        }
    }

    public Context a() {
        return context;
    }

    public FirebaseOptions c() {
        return options;
    }

    /**
     * The key under which Firebase's parts keep this app's data on the device (the same in every
     * run of the app).
     */
    public String f() {
        return Base64.encodeToString(name.getBytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    public void a(fk tokenProvider) {
        this.tokenProvider = tokenProvider;
    }

    public void a(fk tokenProvider, FirebaseUser user) {
        Log.d(TAG, "Auth state of " + name + ": " + (user != null ? user.getUid() : "signed out"));
    }
}
