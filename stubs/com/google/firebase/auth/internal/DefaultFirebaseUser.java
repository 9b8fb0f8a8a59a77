// Stand-in for Firebase Auth's user implementation: the FirebaseUser the service makes and the
// store restores, with its uid, anonymous flag, provider ids and token response JSON.
package com.google.firebase.auth.internal;

import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

public class DefaultFirebaseUser extends FirebaseUser {

    private final String uid;
    private boolean anonymous;
    private List<String> providerIds = new ArrayList<>();
    private String tokenResponseJson;

    public DefaultFirebaseUser(String uid) {
        this.uid = uid;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public boolean isAnonymous() {
        return anonymous;
    }

    @Override
    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    @Override
    public List<String> getProviders() {
        return providerIds;
    }

    @Override
    public void setProviders(List<String> providerIds) {
        this.providerIds = new ArrayList<>(providerIds);
    }

    @Override
    public String getTokenResponseJson() {
        return tokenResponseJson;
    }

    @Override
    public void setTokenResponseJson(String tokenResponseJson) {
        this.tokenResponseJson = tokenResponseJson;
    }
}
