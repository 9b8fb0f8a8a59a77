package com.google.android.gms.location.places.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class a extends b {
  public static com.google.android.gms.location.places.b a(Context context, Intent intent) {
    return b.b(context, intent);
  }

  public static class a_2 extends b.a {
    public a_2(int mode) {
      super("com.google.android.gms.location.places.ui.AUTOCOMPLETE");
      // Extras are added only after super(...) runs, so they go onto whatever the superclass set
      // up in field a for this action.
      this.a.putExtra("gmscore_client_jar_version", GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE);
      this.a.putExtra("mode", mode);
      this.a.putExtra("origin", 2);
    }

    @Override
    public Intent a(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
      return super.a(activity);
    }
  }
}
