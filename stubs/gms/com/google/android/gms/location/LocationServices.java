/*
 * Stand-in for Google Play services maps/location: the served library is built on AndroidX (its map
 * fragment can't be hosted by the support library) and Play services can't run here.
 */
package com.google.android.gms.location;

public final class LocationServices {
    /** The API a GoogleApiClient is built with. */
    public static final Object API = new Object();

    private LocationServices() {
    }
}
