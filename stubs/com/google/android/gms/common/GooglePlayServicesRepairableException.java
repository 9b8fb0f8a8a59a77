// Stand-in for Google Play services' GooglePlayServicesRepairableException (services must be
// installed or updated), declared by the place autocomplete intent builder. The stand-in builder
// never throws it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
}
