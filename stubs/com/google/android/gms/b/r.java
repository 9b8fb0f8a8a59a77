// Stand-in for Firebase Auth's AuthResult implementation (b.r): the result of a sign-in, holding
// the signed-in user.
package com.google.android.gms.b;

import com.google.firebase.auth.AuthResult;

public class r implements AuthResult {

    private final u user;

    public r(u user) {
        this.user = user;
    }
}
