/*
 * Provides the autocomplete screen's intent builder and result reader, both delegating to
 * PlaceAutocompleteBase. IntentBuilder fixes the action and adds the Play services client version,
 * the requested mode and an origin value before build hands the intent to the base class.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete extends PlaceAutocompleteBase {
  public static final int MODE_OVERLAY = 2;

  public static Place getPlace(Context context, Intent intent) {
    return PlaceAutocompleteBase.getPlace(context, intent);
  }

  public static class IntentBuilder extends PlaceAutocompleteBase.BaseIntentBuilder {
    public IntentBuilder(int mode) {
      super("com.google.android.gms.location.places.ui.AUTOCOMPLETE");
      // Extras are added only after super(...) runs, so they go onto whatever the superclass set
      // up in field intent for this action.
      this.intent.putExtra("gmscore_client_jar_version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
      this.intent.putExtra("mode", mode);
      this.intent.putExtra("origin", 2);
    }

    @Override
    public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
      // This only passes through. It can throw when Google Play services are missing or need
      // repair, as the declared exceptions show.
      return super.build(activity);
    }
  }
}
