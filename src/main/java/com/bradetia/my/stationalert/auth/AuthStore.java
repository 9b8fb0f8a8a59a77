/*
 * Keeps the signed-in user name and token as strings in the app-private "auth" preferences file;
 * each getter returns null until its value has been set.
 */
package com.bradetia.my.stationalert.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class AuthStore {

    private SharedPreferences prefs;

    public AuthStore(Context context) {
        prefs = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
    }

    public String getUser() {
        return prefs.getString("user", null);
    }

    public void setUser(String user) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("user", user);
        // commit writes synchronously, and user and token are saved by separate commits, not
        // together.
        editor.commit();
    }

    public String getToken() {
        return prefs.getString("token", null);
    }

    public void setToken(String token) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("token", token);
        editor.commit();
    }
}
