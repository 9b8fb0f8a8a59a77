// Stand-in for Google Play services' GoogleApiAvailability (a plain stand-in): the stand-ins in
// stubs/ take the place of the Play services app, so it is always there.
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    /** The version of the client library, which the place autocomplete intent carries. */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 1;
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
