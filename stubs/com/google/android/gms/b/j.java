// Stand-in for Firebase Auth's service factory (b.j): a(context, options) makes the sign-in service
// b; its options a hold the app's API key and are built by a.a_2 (a() builds). The stand-in
// service sends no request, so the key goes unused.
package com.google.android.gms.b;

import android.content.Context;

public final class j {

    private j() {
    }

    public static b a(Context context, a options) {
        return new b(context);
    }

    public static final class a {

        private final String apiKey;

        private a(String apiKey) {
            this.apiKey = apiKey;
        }

        public static final class a_2 {

            private final String apiKey;

            public a_2(String apiKey) {
                this.apiKey = apiKey;
            }

            public a a() {
                return new a(apiKey);
            }
        }
    }
}
