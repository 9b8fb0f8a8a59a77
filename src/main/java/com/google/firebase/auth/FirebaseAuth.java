/*
 * Tracks the signed-in user of one FirebaseApp, restores that user from FirebaseUserStore when
 * constructed, and serves access tokens for it. Each user carries its token response as JSON
 * through jsonCodec. updateTokenResponse compares the old and new access tokens to decide whether
 * listeners hear about a change. Notifications run on the main-thread executor, first to the app
 * and then to each registered listener. Sign-in and token refresh go through authService, whose
 * callbacks feed back into updateTokenResponse and setCurrentUser.
 */
package com.google.firebase.auth;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.api.model.GetTokenResponse;
import com.google.firebase.auth.internal.DefaultAuthResult;
import com.google.firebase.auth.internal.DefaultFirebaseAuth;
import com.google.firebase.auth.internal.DefaultFirebaseUser;
import com.google.firebase.auth.internal.FieldJsonCodec;
import com.google.firebase.auth.internal.FirebaseAuthExceptions;
import com.google.firebase.auth.internal.FirebaseAuthService;
import com.google.firebase.auth.internal.FirebaseAuthServiceFactory;
import com.google.firebase.auth.internal.FirebaseUserStore;
import com.google.firebase.auth.internal.JsonCodec;
import com.google.firebase.auth.internal.MainThreadExecutor;
import com.google.firebase.auth.internal.TokenResponseCallback;
import com.google.firebase.internal.InternalTokenProvider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Instances are cached per app key; the first one created also becomes the static default instance.
 */
public abstract class FirebaseAuth implements InternalTokenProvider {
  private static FirebaseAuth defaultInstance;
  /**
   * Keyed by the app's persistence key and written only inside the synchronized
   * findOrCreateInstance.
   */
  private static Map<String, FirebaseAuth> instances = new android.support.v4.util.ArrayMap<>();
  private FirebaseUser currentUser;
  private FirebaseApp app;
  private FirebaseAuthService authService;
  /**
   * A CopyOnWriteArrayList lets listeners be added or removed while a notification is iterating,
   * without a ConcurrentModificationException.
   */
  private List<FirebaseAuth.AuthStateListener> listeners;
  private JsonCodec jsonCodec;
  private MainThreadExecutor executor;
  private FirebaseUserStore userStore;

  /**
   * Builds the service from the app's API key and a user store tied to the app's persistence key,
   * then delegates to the full constructor.
   */
  public FirebaseAuth(@NonNull FirebaseApp firebaseApp) {
    this(firebaseApp, createAuthService(firebaseApp),
        new FirebaseUserStore(firebaseApp.getApplicationContext(), firebaseApp.getPersistenceKey(),
            FieldJsonCodec.getInstance()));
  }

  FirebaseAuth(@NonNull FirebaseApp firebaseApp, @NonNull FirebaseAuthService authImpl,
               @NonNull FirebaseUserStore tokenStore) {
    this.app = Preconditions.checkNotNull(firebaseApp);
    this.authService = Preconditions.checkNotNull(authImpl);
    this.userStore = Preconditions.checkNotNull(tokenStore);
    this.listeners = new CopyOnWriteArrayList<>();
    this.jsonCodec = FieldJsonCodec.getInstance();
    this.executor = MainThreadExecutor.getInstance();
    // Runs last, after every field is set, because restoreStoredUser() reads userStore and can
    // notify listeners through executor and read through jsonCodec.
    this.restoreStoredUser();
  }

  /**
   * Reads the API key from the app's options to configure the service.
   */
  static FirebaseAuthService createAuthService(FirebaseApp app) {
    FirebaseAuthServiceFactory.Options options =
        new FirebaseAuthServiceFactory.Options.Builder(app.getOptions().getApiKey()).build();
    return FirebaseAuthServiceFactory.create(app.getApplicationContext(), options);
  }

  /**
   * Uses the default FirebaseApp.
   */
  public static FirebaseAuth getInstance() {
    FirebaseApp app = FirebaseApp.getInstance();
    return findInstance(app);
  }

  private static FirebaseAuth findInstance(FirebaseApp app) {
    return findOrCreateInstance(app);
  }

  /**
   * Synchronized so two callers for the same app cannot both miss the cache and build two
   * instances. Later instances never replace the default instance.
   */
  private static synchronized FirebaseAuth findOrCreateInstance(FirebaseApp app) {
    FirebaseAuth instance = instances.get(app.getPersistenceKey());
    if (instance == null) {
      // A new instance becomes the app's token provider before it is cached.
      instance = new DefaultFirebaseAuth(app);
      app.setTokenProvider(instance);
      if (FirebaseAuth.defaultInstance == null) {
        FirebaseAuth.defaultInstance = instance;
      }

      instances.put(app.getPersistenceKey(), instance);
    }

    return instance;
  }

  @Keep
  public static FirebaseAuth getInstance(@NonNull FirebaseApp firebaseApp) {
    return findInstance(firebaseApp);
  }

  @NonNull
  @Override
  public com.google.android.gms.tasks.Task<GetTokenResult> getAccessToken(
      @Nullable FirebaseUser user,
      final boolean forceRefresh) {
    if (user == null) {
      // A null user yields a failed task built from a fixed status code, and the service is never
      // called.
      return Tasks.forException(FirebaseAuthExceptions.fromStatus(new Status(17495)));
    } else {
      // The token response is read from currentUser, not from the user argument.
      GetTokenResponse response =
          this.jsonCodec.fromJson(this.currentUser.getTokenResponseJson(), GetTokenResponse.class);
      // The stored response is reused only when it is still valid and no refresh was forced;
      // otherwise authService fetches, and the callback records the new response and stores it.
      if (response.isValid() && !forceRefresh) {
        return Tasks.forResult(new GetTokenResult(response.getAccessToken()));
      } else {
        return this.authService.getAccessToken(this.app, user, response.getRefreshToken(), new TokenResponseCallback() {
          @Override
          public void onTokenResponse(@NonNull GetTokenResponse response, @NonNull FirebaseUser user) {
            FirebaseAuth.this.updateTokenResponse(user, response, true);
          }
        });
      }
    }
  }

  @Nullable
  @Override
  public FirebaseUser getCurrentUser() {
    return this.currentUser;
  }

  /**
   * The new listener is also called once right away on executor, so it sees the current state
   * without waiting for the next change.
   */
  public void addAuthStateListener(@NonNull final FirebaseAuth.AuthStateListener listener) {
    this.listeners.add(listener);
    this.executor.execute(new Runnable() {
      @Override
      public void run() {
        listener.onAuthStateChanged(FirebaseAuth.this);
      }
    });
  }

  /**
   * The user argument is used for the log line and for the app's notification; listeners receive
   * only this instance.
   */
  public void notifyAuthStateListeners(@Nullable final FirebaseUser user) {
    if (user != null) {
      Log.d("FirebaseAuth", "Notifying listeners about user ( " + user.getUid() + " ).");
    } else {
      Log.d("FirebaseAuth", "Notifying listeners about a sign-out event.");
    }

    this.executor.execute(new Runnable() {
      @Override
      public void run() {
        FirebaseAuth.this.app.notifyAuthStateChanged(FirebaseAuth.this, user);
        for (FirebaseAuth.AuthStateListener listener : FirebaseAuth.this.listeners) {
          listener.onAuthStateChanged(FirebaseAuth.this);
        }

      }
    });
  }

  public void updateTokenResponse(@NonNull FirebaseUser user,
                @NonNull GetTokenResponse response,
                boolean shouldStore) {
    Preconditions.checkNotNull(user);
    Preconditions.checkNotNull(response);
    // With no current user, listeners are always notified. Otherwise they are notified only when
    // the uids match ignoring case, the old access token is non-null and it differs from the new
    // one. For example, same uid with old "a" and new "b" notifies, while a different uid or an
    // old null token does not.
    boolean notify = true;
    if (this.currentUser != null) {
      String oldAccessToken =
          this.jsonCodec.fromJson(this.currentUser.getTokenResponseJson(), GetTokenResponse.class).getAccessToken();
      String newAccessToken = response.getAccessToken();
      notify = this.currentUser.getUid().equalsIgnoreCase(user.getUid()) &&
          oldAccessToken != null && !oldAccessToken.equals(newAccessToken);
    }

    if (notify) {
      if (this.currentUser != null) {
        // The current user's stored JSON is replaced only on the notify path, so an unchanged
        // token leaves it as it was.
        this.currentUser.setTokenResponseJson(this.jsonCodec.toJson(response));
      }

      // Passes currentUser, which may be null here.
      this.notifyAuthStateListeners(this.currentUser);
    }

    // restoreStoredUser() passes false here because the response was just read from the store.
    if (shouldStore) {
      this.userStore.saveTokenResponse(user, response);
    }

  }

  /**
   * securelyStore saves the current user through userStore, and notifyListeners schedules a
   * notification; each flag works independently of the other.
   */
  public void setCurrentUser(@NonNull FirebaseUser user, boolean securelyStore, boolean notifyListeners) {
    Preconditions.checkNotNull(user);
    // The first user becomes currentUser. Later calls keep that object and copy in only the
    // anonymous flag and the providers, so anything holding currentUser sees the update.
    if (this.currentUser == null) {
      this.currentUser = user;
    } else {
      this.currentUser.setAnonymous(user.isAnonymous());
      this.currentUser.setProviders(user.getProviders());
    }

    if (securelyStore) {
      this.userStore.saveUser(this.currentUser);
    }

    if (notifyListeners) {
      this.notifyAuthStateListeners(this.currentUser);
    }

  }

  public void removeAuthStateListener(@NonNull FirebaseAuth.AuthStateListener listener) {
    // Removing a listener that was never added changes nothing.
    this.listeners.remove(listener);
  }

  public com.google.android.gms.tasks.Task<AuthResult> signInAnonymously() {
    // An anonymous user is wrapped in an already completed task. Otherwise authService does the
    // work and SignInCallback records the outcome.
    if (this.currentUser != null && this.currentUser.isAnonymous()) {
      DefaultFirebaseUser firebaseUser = (DefaultFirebaseUser) this.currentUser;
      return Tasks.forResult(new DefaultAuthResult(firebaseUser));
    } else {
      return this.authService.signInAnonymously(this.app, new SignInCallback());
    }
  }

  protected void restoreStoredUser() {
    // currentUser is set before setCurrentUser runs, so that call copies the user's fields onto
    // itself and in effect only stores nothing and notifies listeners. The stored token is then
    // applied through updateTokenResponse.
    this.currentUser = this.userStore.loadUser();
    if (this.currentUser != null) {
      this.setCurrentUser(this.currentUser, false, true);
      GetTokenResponse storedToken = this.userStore.loadTokenResponse(this.currentUser);
      if (storedToken != null) {
        this.updateTokenResponse(this.currentUser, storedToken, false);
      }
    }

  }

  /**
   * Order matters: the token JSON is set on the new user first, then updateTokenResponse saves the
   * response, then setCurrentUser makes the user current, stores it and notifies listeners.
   */
  class SignInCallback implements TokenResponseCallback {
    @Override
    public void onTokenResponse(@NonNull GetTokenResponse response, @NonNull FirebaseUser user) {
      Preconditions.checkNotNull(response);
      Preconditions.checkNotNull(user);
      user.setTokenResponseJson(FirebaseAuth.this.jsonCodec.toJson(response));
      FirebaseAuth.this.updateTokenResponse(user, response, true);
      FirebaseAuth.this.setCurrentUser(user, true, true);
    }
  }

  /**
   * Called on the executor, once at registration and again on each notification.
   */
  public interface AuthStateListener {
    void onAuthStateChanged(@NonNull FirebaseAuth auth);
  }
}
