package com.google.firebase.auth;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.b.fk;
import com.google.android.gms.b.fr;
import com.google.android.gms.b.q;
import com.google.android.gms.b.r;
import com.google.android.gms.b.t;
import com.google.android.gms.b.u;
import com.google.android.gms.b.v;
import com.google.android.gms.b.w;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.auth.api.model.GetTokenResponse;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Instances are cached per app key; the first one created also becomes the static default i.
 */
public abstract class FirebaseAuth implements fk {
  private static FirebaseAuth i;
  private static Map<String, FirebaseAuth> h_2 = new android.support.v4.util.ArrayMap<>();
  private FirebaseUser d;
  private com.google.firebase.b a;
  private com.google.android.gms.b.b c;
  private List<FirebaseAuth.AuthStateListener> b_3;
  private fr f;
  private w g_2;
  private v e_3;

  public FirebaseAuth(@NonNull com.google.firebase.b firebaseApp) {
    this(firebaseApp, a(firebaseApp),
        new v(firebaseApp.a(), firebaseApp.f(),
            com.google.android.gms.b.g.a()));
  }

  FirebaseAuth(@NonNull com.google.firebase.b firebaseApp, @NonNull com.google.android.gms.b.b authImpl,
               @NonNull v tokenStore) {
    this.a = Preconditions.checkNotNull(firebaseApp);
    this.c = Preconditions.checkNotNull(authImpl);
    this.e_3 = Preconditions.checkNotNull(tokenStore);
    // A copy-on-write list lets listeners be added or removed while a notify runnable iterates it,
    // without a ConcurrentModificationException.
    this.b_3 = new CopyOnWriteArrayList<>();
    this.f = com.google.android.gms.b.g.a();
    this.g_2 = w.a();
    // Runs last, after every field is set, because d() reads e_3 and can notify listeners through
    // g_2 and read through f.
    this.d();
  }

  static com.google.android.gms.b.b a(com.google.firebase.b app) {
    com.google.android.gms.b.j.a options =
        new com.google.android.gms.b.j.a.a_2(app.c().a()).a();
    return com.google.android.gms.b.j.a(app.a(), options);
  }

  public static FirebaseAuth getInstance() {
    com.google.firebase.b app = com.google.firebase.b.d();
    return b(app);
  }

  private static FirebaseAuth b(com.google.firebase.b app) {
    return c(app);
  }

  /**
   * Synchronized so two callers for the same app cannot both miss the cache and build two
   * instances. Later instances never replace the default i.
   */
  private static synchronized FirebaseAuth c(com.google.firebase.b app) {
    FirebaseAuth instance = h_2.get(app.f());
    if (instance == null) {
      instance = new t(app);
      app.a(instance);
      if (FirebaseAuth.i == null) {
        FirebaseAuth.i = instance;
      }

      h_2.put(app.f(), instance);
    }

    return instance;
  }

  @Keep
  public static FirebaseAuth getInstance(@NonNull com.google.firebase.b firebaseApp) {
    return b(firebaseApp);
  }

  @NonNull
  @Override
  public com.google.android.gms.tasks.Task<h> a(
      @Nullable FirebaseUser user,
      final boolean forceRefresh) {
    // With no user the task fails at once with status 17495, and no token is requested.
    if (user == null) {
      return Tasks.forException(com.google.android.gms.b.e.a(new Status(17495)));
    } else {
      GetTokenResponse response =
          this.f.<GetTokenResponse>a(this.d.h(), GetTokenResponse.class);
      // The stored response is reused only when response.a() holds and no refresh was forced;
      // otherwise c fetches, and the callback records the new response and stores it.
      if (response.a() && !forceRefresh) {
        h internalTokenResult = new h(response.c());
        return Tasks.forResult(internalTokenResult);
      } else {
        return this.c.<h>a(this.a, user, response.b(), new q() {
          @Override
          public void a(@NonNull GetTokenResponse response, @NonNull FirebaseUser user) {
            FirebaseAuth.this.a(user, response, true);
          }
        });
      }
    }
  }

  @Nullable
  @Override
  public FirebaseUser getCurrentUser() {
    return this.d;
  }

  /**
   * The new listener is also called once right away on g_2, so it sees the current state without
   * waiting for the next change.
   */
  public void addAuthStateListener(@NonNull final FirebaseAuth.AuthStateListener listener) {
    this.b_3.add(listener);
    this.g_2.execute(new Runnable() {
      @Override
      public void run() {
        listener.onAuthStateChanged(FirebaseAuth.this);
      }
    });
  }

  public void a(@Nullable final FirebaseUser user) {
    if (user != null) {
      String uid = String.valueOf(user.getUid());
      Log.d("FirebaseAuth",
          (new StringBuilder(String.valueOf(uid).length() + 36)).append(
              "Notifying listeners about user ( ").append(uid).append(" ).")
              .toString());
    } else {
      Log.d("FirebaseAuth", "Notifying listeners about a sign-out event.");
    }

    // The listener list is read when the runnable runs, not when it is posted, so listeners added
    // in between also get this event.
    this.g_2.execute(new Runnable() {
      @Override
      public void run() {
        FirebaseAuth.this.a.a(FirebaseAuth.this, user);
        Iterator iterator = FirebaseAuth.this.b_3.iterator();

        while (iterator.hasNext()) {
          FirebaseAuth.AuthStateListener listener = (FirebaseAuth.AuthStateListener) iterator.next();
          listener.onAuthStateChanged(FirebaseAuth.this);
        }

      }
    });
  }

  public void a(@NonNull FirebaseUser user,
                @NonNull GetTokenResponse response,
                boolean shouldStore) {
    Preconditions.checkNotNull(user);
    Preconditions.checkNotNull(response);
    boolean notify = true;
    if (this.d != null) {
      String oldAccessToken =
          this.f.a(this.d.h(), GetTokenResponse.class).c();
      String newAccessToken = response.c();
      // With a current user, notify only when the same uid (case ignored) gets a different access
      // token and an old one existed. With no current user, always notify.
      notify = this.d.getUid().equalsIgnoreCase(user.getUid()) &&
          oldAccessToken != null && !oldAccessToken.equals(newAccessToken);
    }

    if (notify) {
      if (this.d != null) {
        this.d.b(this.f.a(response));
      }

      this.a(this.d);
    }

    // d() passes false here because the response was just read from the store.
    if (shouldStore) {
      this.e_3.a(user, response);
    }

  }

  public void a(@NonNull FirebaseUser user, boolean securelyStore, boolean notifyListeners) {
    Preconditions.checkNotNull(user);
    // The first user becomes d. Later calls keep that object and copy in only f() and g(), so
    // anything holding d sees the update.
    if (this.d == null) {
      this.d = user;
    } else {
      this.d.b(user.f());
      this.d.a(user.g());
    }

    if (securelyStore) {
      this.e_3.a(this.d);
    }

    if (notifyListeners) {
      this.a(this.d);
    }

  }

  public void removeAuthStateListener(@NonNull FirebaseAuth.AuthStateListener listener) {
    this.b_3.remove(listener);
  }

  public com.google.android.gms.tasks.Task<AuthResult> signInAnonymously() {
    // A user whose f() holds is wrapped in an already completed task. Otherwise c does the work
    // and callback b records the outcome.
    if (this.d != null && this.d.f()) {
      u firebaseUser = (u) this.d;
      return Tasks.forResult(new r(firebaseUser));
    } else {
      return this.c.a(this.a, new b());
    }
  }

  /**
   * Restores the stored user without writing it back and notifies listeners, then applies any
   * stored token without storing it again.
   */
  protected void d() {
    this.d = this.e_3.a();
    if (this.d != null) {
      this.a(this.d, false, true);
      GetTokenResponse storedToken = this.e_3.b(this.d);
      if (storedToken != null) {
        this.a(this.d, storedToken, false);
      }
    }

  }

  class b implements q {
    @Override
    public void a(@NonNull GetTokenResponse response, @NonNull FirebaseUser user) {
      Preconditions.checkNotNull(response);
      Preconditions.checkNotNull(user);
      // Order matters: the user gets the value derived from the response before the token is
      // recorded and the user is stored and announced.
      user.b(FirebaseAuth.this.f.a(response));
      FirebaseAuth.this.a(user, response, true);
      FirebaseAuth.this.a(user, true, true);
    }
  }

  public interface AuthStateListener {
    void onAuthStateChanged(@NonNull FirebaseAuth auth);
  }
}
