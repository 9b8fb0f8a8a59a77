// Stand-in for Firebase Auth's user implementation (b.u): the FirebaseUser the service makes and the
// store (v) restores, with its uid, anonymous flag, provider ids and token response JSON.
package com.google.android.gms.b;

import com.google.firebase.auth.FirebaseUser;

import java.util.ArrayList;
import java.util.List;

public class u extends FirebaseUser {

    private final String uid;
    private boolean anonymous;
    private List<String> providerIds = new ArrayList<>();
    private String tokenResponseJson;

    public u(String uid) {
        this.uid = uid;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public boolean f() {
        return anonymous;
    }

    @Override
    public void b(boolean anonymous) {
        this.anonymous = anonymous;
    }

    @Override
    public List<String> g() {
        return providerIds;
    }

    @Override
    public void a(List<String> providerIds) {
        this.providerIds = new ArrayList<>(providerIds);
    }

    @Override
    public String h() {
        return tokenResponseJson;
    }

    @Override
    public void b(String tokenResponseJson) {
        this.tokenResponseJson = tokenResponseJson;
    }
}
