// Stand-in for Google Play services' GooglePlayServicesNotAvailableException, declared by the place
// autocomplete intent builder. The stand-in builder never throws it.
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
}
