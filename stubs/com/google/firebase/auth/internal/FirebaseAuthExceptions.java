// Stand-in for Firebase Auth's status-to-exception mapping: the failed call's Status becomes
// the exception its task fails with.
package com.google.firebase.auth.internal;

import com.google.android.gms.common.api.Status;

public final class FirebaseAuthExceptions {

    private FirebaseAuthExceptions() {
    }

    public static Exception fromStatus(Status status) {
        return new Exception("Firebase Auth call failed with status code " + status.getStatusCode());
    }
}
