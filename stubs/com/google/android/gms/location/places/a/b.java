// Stand-in for Google Play services' place autocomplete base: b(Context, Intent) reads the place
// picked on the autocomplete screen from its result, and the intent builder a opens that screen.
// The screen is the plain stand-in PlaceAutocompleteActivity in this app.
package com.google.android.gms.location.places.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.android.gms.maps.model.LatLng;

public class b {
    public static com.google.android.gms.location.places.b b(Context context, Intent intent) {
        LatLng latLng = new LatLng(
                intent.getDoubleExtra(PlaceAutocompleteActivity.EXTRA_LATITUDE, 0),
                intent.getDoubleExtra(PlaceAutocompleteActivity.EXTRA_LONGITUDE, 0));
        return new com.google.android.gms.location.places.b(
                intent.getStringExtra(PlaceAutocompleteActivity.EXTRA_NAME), latLng);
    }

    public static class a {
        protected final Intent a;

        public a(String action) {
            a = new Intent(action);
        }

        public Intent a(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // The screen answering the action lives in the calling app.
            a.setPackage(activity.getPackageName());
            return a;
        }
    }
}
