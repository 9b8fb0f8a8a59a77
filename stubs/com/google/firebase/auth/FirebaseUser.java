// Stand-in for Firebase Auth's FirebaseUser: the signed-in user, with its uid, whether it signed in
// anonymously, its sign-in provider ids and its token response as JSON.
package com.google.firebase.auth;

import java.util.List;

public abstract class FirebaseUser {

    public abstract String getUid();

    public abstract boolean isAnonymous();

    public abstract void setAnonymous(boolean anonymous);

    public abstract List<String> getProviders();

    public abstract void setProviders(List<String> providerIds);

    public abstract String getTokenResponseJson();

    public abstract void setTokenResponseJson(String tokenResponseJson);
}
