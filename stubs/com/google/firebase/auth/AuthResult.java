// Stand-in for Firebase Auth's AuthResult: what a sign-in task completes with.
package com.google.firebase.auth;

public interface AuthResult {
}
