/*
 * Checks the app's anonymous Firebase sign-in and the FirebaseAuth behaviour the app relies on.
 * FirebaseAuth keeps its instances in static fields that survive between tests, so each test first
 * calls newProcess, which clears them through reflection. The first test starts the app twice and
 * expects the same uid. The second drives FirebaseAuth directly: it checks listener calls, the
 * repeated sign-in, reuse and forced refresh of the access token, and that a removed listener
 * hears nothing more. All asynchronous work finishes only when idle() runs the main looper.
 */
package com.bradetia.my.stationalert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * FirebaseAuth keeps its instances in statics, which outlive a test: newProcess() drops them.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /** A new process of the app: FirebaseAuth's instances (kept in its statics) are gone. */
    static void newProcess() throws Exception {
        // Reflection depends on these exact private field names; if they are renamed,
        // getDeclaredField throws NoSuchFieldException and every test here fails.
        Field first = FirebaseAuth.class.getDeclaredField("defaultInstance");
        first.setAccessible(true);
        // The object is null because the field is static.
        first.set(null, null);
        Field byApp = FirebaseAuth.class.getDeclaredField("instances");
        byApp.setAccessible(true);
        ((Map<?, ?>) byApp.get(null)).clear();
    }

    @Test
    public void signsInAnonymouslyAndKeepsTheUserAfterARestart() throws Exception {
        newProcess();
        // Starting the app is what signs in; no sign-in call appears in the test itself.
        new AppHost().start();
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        // The same uid after the statics are cleared shows that the user comes back from what the
        // first start stored.
        newProcess();
        new AppHost().start();
        assertEquals(uid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void listenersTokensAndASecondSignIn() throws Exception {
        newProcess();
        // Only a host is built and the app is not started, so the first state the listener hears
        // is signed out (null).
        new AppHost();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        assertSame(auth, FirebaseAuth.getInstance());
        final List<String> heard = new ArrayList<>();
        FirebaseAuth.AuthStateListener listener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(FirebaseAuth auth) {
                heard.add(auth.getCurrentUser() == null ? null : auth.getCurrentUser().getUid());
            }
        };
        auth.addAuthStateListener(listener);
        // Adding a listener does not call it at once; its first call is queued on the main looper.
        assertTrue(heard.isEmpty());
        Task<AuthResult> signIn = auth.signInAnonymously();
        idle();
        assertTrue(signIn.isSuccessful());
        FirebaseUser user = auth.getCurrentUser();
        assertTrue(user.isAnonymous());
        assertEquals(null, heard.get(0));
        assertEquals(user.getUid(), heard.get(heard.size() - 1));
        // told counts the notifications so far, so later steps can check that exactly one more
        // arrives.
        int told = heard.size();

        // Signed in already: done at once, with the same user.
        assertTrue(auth.signInAnonymously().isSuccessful());
        idle();
        assertSame(user, auth.getCurrentUser());

        // The stored token is reused unless a refresh is forced; a new token is announced.
        String tokens = user.getTokenResponseJson();
        // Without forcing a refresh, the token task succeeds at once and the stored token JSON
        // stays the same.
        assertTrue(auth.getAccessToken(user, false).isSuccessful());
        assertEquals(tokens, user.getTokenResponseJson());
        // A null user gives a task that has failed with an exception instead of throwing.
        assertNotNull(auth.getAccessToken(null, false).getException());
        Task<?> refresh = auth.getAccessToken(user, true);
        idle();
        assertTrue(refresh.isSuccessful());
        assertNotEquals(tokens, user.getTokenResponseJson());
        // A forced refresh that changes the token notifies the listener exactly once.
        assertEquals(told + 1, heard.size());

        auth.removeAuthStateListener(listener);
        auth.getAccessToken(user, true);
        idle();
        // Once the listener is removed, a further refresh adds nothing to heard.
        assertEquals(told + 1, heard.size());
    }

    /**
     * Runs every task queued on the main looper, which is where FirebaseAuth's tasks complete
     * here.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
