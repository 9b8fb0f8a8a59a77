// Stand-in for Firebase Auth's GetTokenResult: what a token task
// completes with, the user's access token.
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    public GetTokenResult(String token) {
        this.token = token;
    }
}
