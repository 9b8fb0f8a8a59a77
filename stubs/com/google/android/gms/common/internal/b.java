// Stand-in for Play services' Preconditions (common.internal.b): a(reference) is checkNotNull.
package com.google.android.gms.common.internal;

public final class b {

    private b() {
    }

    public static <T> T a(T reference) {
        if (reference == null) {
            throw new NullPointerException("null reference");
        }
        return reference;
    }
}
