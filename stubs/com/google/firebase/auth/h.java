// Stand-in for Firebase Auth's GetTokenResult (h in FirebaseAuth.java): what a token task
// completes with, the user's access token.
package com.google.firebase.auth;

public class h {

    private final String token;

    public h(String token) {
        this.token = token;
    }
}
