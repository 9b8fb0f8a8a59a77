// Stand-in for Firebase Auth's AuthResult: what a sign-in task completes with (com.google.android.gms.b.r).
package com.google.firebase.auth;

public interface AuthResult {
}
