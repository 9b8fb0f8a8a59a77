// Stand-in for the base of Google Play services' PlaceAutocomplete: getPlace(Context, Intent) reads
// the place picked on the autocomplete screen from its result, and BaseIntentBuilder opens that
// screen. The screen is the plain stand-in PlaceAutocompleteActivity in this app.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocompleteBase {
    public static Place getPlace(Context context, Intent intent) {
        LatLng latLng = new LatLng(
                intent.getDoubleExtra(PlaceAutocompleteActivity.EXTRA_LATITUDE, 0),
                intent.getDoubleExtra(PlaceAutocompleteActivity.EXTRA_LONGITUDE, 0));
        return new Place(intent.getStringExtra(PlaceAutocompleteActivity.EXTRA_NAME), latLng);
    }

    public static class BaseIntentBuilder {
        protected final Intent intent;

        public BaseIntentBuilder(String action) {
            intent = new Intent(action);
        }

        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // The screen answering the action lives in the calling app.
            intent.setPackage(activity.getPackageName());
            return intent;
        }
    }
}
