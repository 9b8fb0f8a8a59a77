// Stand-in for Firebase Auth's user and token store: the signed-in user and its token
// response kept in the app's SharedPreferences, in a file named by the app's persistence key, so a
// new FirebaseAuth (after a restart of the app) gets them back.
package com.google.firebase.auth.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.api.model.GetTokenResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUserStore {

    private static final String TAG = "FirebaseUserStore";
    private static final String USER_KEY = "com.google.firebase.auth.FIREBASE_USER";
    private static final String TOKEN_KEY_PREFIX = "com.google.firebase.auth.GET_TOKEN_RESPONSE.";

    private final SharedPreferences preferences;
    private final JsonCodec codec;

    public FirebaseUserStore(Context context, String persistenceKey, JsonCodec codec) {
        this.preferences = context.getSharedPreferences("com.google.firebase.auth.api.Store." + persistenceKey,
                Context.MODE_PRIVATE);
        this.codec = codec;
    }

    public FirebaseUser loadUser() {
        String json = preferences.getString(USER_KEY, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            DefaultFirebaseUser user = new DefaultFirebaseUser(object.getString("uid"));
            user.setAnonymous(object.getBoolean("anonymous"));
            JSONArray providers = object.getJSONArray("providers");
            List<String> providerIds = new ArrayList<>();
            for (int i = 0; i < providers.length(); i++) {
                providerIds.add(providers.getString(i));
            }
            user.setProviders(providerIds);
            user.setTokenResponseJson(object.optString("tokenResponse", null));
            return user;
        } catch (JSONException e) {
            Log.w(TAG, "Stored user cannot be read", e);
            return null;
        }
    }

    public void saveUser(FirebaseUser user) {
        try {
            JSONObject object = new JSONObject();
            object.put("uid", user.getUid());
            object.put("anonymous", user.isAnonymous());
            object.put("providers", new JSONArray(user.getProviders()));
            object.put("tokenResponse", user.getTokenResponseJson());
            preferences.edit().putString(USER_KEY, object.toString()).apply();
        } catch (JSONException e) {
            Log.w(TAG, "User cannot be stored", e);
        }
    }

    public void saveTokenResponse(FirebaseUser user, GetTokenResponse response) {
        preferences.edit().putString(TOKEN_KEY_PREFIX + user.getUid(), codec.toJson(response)).apply();
    }

    public GetTokenResponse loadTokenResponse(FirebaseUser user) {
        return codec.fromJson(preferences.getString(TOKEN_KEY_PREFIX + user.getUid(), null), GetTokenResponse.class);
    }
}
