// Stand-in for Firebase's FirebaseOptions: the app's settings from its resources, the API key
// (string resource google_api_key; null when the app has none).
package com.google.firebase;

import android.content.Context;

public final class FirebaseOptions {

    private final String apiKey;

    private FirebaseOptions(String apiKey) {
        this.apiKey = apiKey;
    }

    static FirebaseOptions fromResource(Context context) {
        int id = context.getResources().getIdentifier("google_api_key", "string", context.getPackageName());
        return new FirebaseOptions(id != 0 ? context.getString(id) : null);
    }

    public String getApiKey() {
        return apiKey;
    }
}
