// Stand-in for Firebase Auth's AuthResult implementation: the result of a sign-in, holding
// the signed-in user.
package com.google.firebase.auth.internal;

import com.google.firebase.auth.AuthResult;

public class DefaultAuthResult implements AuthResult {

    private final DefaultFirebaseUser user;

    public DefaultAuthResult(DefaultFirebaseUser user) {
        this.user = user;
    }
}
