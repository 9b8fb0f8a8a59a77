/*
 * Decides whether a new location fix should replace the current best one, weighing age in
 * milliseconds, accuracy in meters and provider.
 */
package com.bradetia.my.stationalert.util;

import android.location.Location;

public class LocationUtils {
	public static boolean isBetterLocation(Location location, Location currentBestLocation) {
		final long ONE_MINUTE = 1000 * 60;
		final int TWO_HUNDRED_METERS = 200;
		
		if(currentBestLocation != null) {
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = (timeDelta > ONE_MINUTE);
			boolean isSignificantlyOlder = (timeDelta < -ONE_MINUTE);
			boolean isNewer = (timeDelta > 0);
			
			// A gap of more than one minute decides alone: the newer fix wins, the older loses.
			if(isSignificantlyNewer) {
				return true;
			} else if(isSignificantlyOlder) {
				return false;
			}
			
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
			boolean isLessAccurate = (accuracyDelta > 0);
			boolean isMoreAccurate = (accuracyDelta < 0);
			boolean isSignificantlyLessAccurate = (accuracyDelta > TWO_HUNDRED_METERS);
			
			boolean isFromSameProvider = providersEqual(location.getProvider(), currentBestLocation.getProvider());
			
			// Within a minute, a more accurate fix wins; a newer one wins if no less accurate, or
			// if worse by at most 200 m from the same provider, so 30 s newer at 50 m against 20 m
			// wins only from the same provider.
			if(isMoreAccurate) {
				return true;
			} else if(isNewer && !isLessAccurate) {
				return true;
			} else if(isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
				return true;
			}
			return false;
		}
		// any location is better than none
		return true;
	}
	
	private static boolean providersEqual(String provider1, String provider2) {
		if(provider1 == null) {
			return provider2 == null;
		}
		return provider1.equals(provider2);
	}
}
