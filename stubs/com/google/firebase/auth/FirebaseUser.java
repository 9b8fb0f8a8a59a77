// Stand-in for Firebase Auth's FirebaseUser (g in FirebaseAuth.java, pointed here): the signed-in
// user. Beside getUid(): f() tells whether it signed in anonymously and b(boolean) sets that; g()
// and a(list) are its sign-in provider ids; h() and b(json) are its token response as JSON.
package com.google.firebase.auth;

import java.util.List;

public abstract class FirebaseUser {

    public abstract String getUid();

    public abstract boolean f();

    public abstract void b(boolean anonymous);

    public abstract List<String> g();

    public abstract void a(List<String> providerIds);

    public abstract String h();

    public abstract void b(String tokenResponseJson);
}
