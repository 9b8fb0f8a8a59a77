// Stand-in for Firebase Auth's status-to-exception mapping (b.e): the failed call's Status becomes
// the exception its task fails with.
package com.google.android.gms.b;

import com.google.android.gms.common.api.Status;

public final class e {

    private e() {
    }

    public static Exception a(Status status) {
        return new Exception("Firebase Auth call failed with status code " + status.getStatusCode());
    }
}
