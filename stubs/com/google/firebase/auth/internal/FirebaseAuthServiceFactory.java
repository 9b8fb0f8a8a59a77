// Stand-in for Firebase Auth's service factory: create(context, options) makes the sign-in service;
// its Options hold the app's API key. The stand-in service sends no request, so the key goes unused.
package com.google.firebase.auth.internal;

import android.content.Context;

public final class FirebaseAuthServiceFactory {

    private FirebaseAuthServiceFactory() {
    }

    public static FirebaseAuthService create(Context context, Options options) {
        return new FirebaseAuthService(context);
    }

    public static final class Options {

        private final String apiKey;

        private Options(String apiKey) {
            this.apiKey = apiKey;
        }

        public static final class Builder {

            private final String apiKey;

            public Builder(String apiKey) {
                this.apiKey = apiKey;
            }

            public Options build() {
                return new Options(apiKey);
            }
        }
    }
}
