// Stand-in for Firebase Auth's sign-in service, a plain stand-in: Firebase's servers can't be
// reached here, so the user and its tokens are made on the device. An anonymous sign-in makes a user
// with a new random uid and a fresh token response; a token refresh gives the user a new access
// token under its refresh token. Each hands the response and user to the caller's callback on the
// main thread, then completes the task it returned.
package com.google.firebase.auth.internal;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.api.model.GetTokenResponse;

import java.security.SecureRandom;
import java.util.ArrayList;

public class FirebaseAuthService {

    private static final String TAG = "FirebaseAuthService";
    private static final String UID_CHARS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
    private static final int UID_LENGTH = 28;
    private static final long TOKEN_LIFETIME_SECONDS = 3600L;

    private final SecureRandom random = new SecureRandom();
    private final Handler handler;

    FirebaseAuthService(Context context) {
        this.handler = new Handler(context.getMainLooper());
    }

    public Task<AuthResult> signInAnonymously(FirebaseApp app, final TokenResponseCallback callback) {
        final TaskCompletionSource<AuthResult> source = new TaskCompletionSource<>();
        handler.post(new Runnable() {
            @Override
            public void run() {
                DefaultFirebaseUser user = new DefaultFirebaseUser(newUid());
                user.setAnonymous(true);
                user.setProviders(new ArrayList<String>());
                GetTokenResponse response = new GetTokenResponse(newToken(), newToken(), TOKEN_LIFETIME_SECONDS);
                Log.d(TAG, "Signed in anonymously as " + user.getUid());
                callback.onTokenResponse(response, user);
                source.setResult(new DefaultAuthResult(user));
            }
        });
        return source.getTask();
    }

    public Task<GetTokenResult> getAccessToken(FirebaseApp app, final FirebaseUser user, final String refreshToken, final TokenResponseCallback callback) {
        final TaskCompletionSource<GetTokenResult> source = new TaskCompletionSource<>();
        handler.post(new Runnable() {
            @Override
            public void run() {
                GetTokenResponse response = new GetTokenResponse(refreshToken, newToken(), TOKEN_LIFETIME_SECONDS);
                callback.onTokenResponse(response, user);
                source.setResult(new GetTokenResult(response.getAccessToken()));
            }
        });
        return source.getTask();
    }

    private String newUid() {
        StringBuilder uid = new StringBuilder(UID_LENGTH);
        for (int i = 0; i < UID_LENGTH; i++) {
            uid.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
        }
        return uid.toString();
    }

    private String newToken() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
