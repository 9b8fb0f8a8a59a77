// Stand-in for Google Play services' Places: c the geo data API and d the place detection API,
// which a GoogleApiClient is built with.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;

public final class f {
    public static final Api c = new Api("Places.GEO_DATA_API");
    public static final Api d = new Api("Places.PLACE_DETECTION_API");

    private f() {
    }
}
