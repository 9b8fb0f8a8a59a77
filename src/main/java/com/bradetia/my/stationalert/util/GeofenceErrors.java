/*
 * Turns a geofencing status code into a localized message from the app's string resources.
 */
package com.bradetia.my.stationalert.util;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.location.GeofenceStatusCodes;
import com.bradetia.my.stationalert.R;

public class GeofenceErrors {
	public static String getErrorText(Context context, int errorCode) {
        Resources mResources = context.getResources();
		String errorString = "";
		
		// Only the three listed codes get their own message; any other code, success included,
		// gets the unknown-error string.
		switch(errorCode) {
		case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
			errorString = mResources.getString(R.string.geofence_not_available);
			break;
		case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES: 
			errorString = mResources.getString(R.string.geofence_too_many_geofences);
			break;
		case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
			errorString = mResources.getString(R.string.geofence_too_many_pending_intents);
			break;
		default:
			errorString = mResources.getString(R.string.unknown_geofence_error); 
			break;
		}
		
		return errorString;
	}
}
