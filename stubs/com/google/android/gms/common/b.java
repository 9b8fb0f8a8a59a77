// Stand-in for Google Play services' client version holder: a is the version of the client
// library, which the place autocomplete intent carries.
package com.google.android.gms.common;

public class b {
    public static final int a = 1;
}
