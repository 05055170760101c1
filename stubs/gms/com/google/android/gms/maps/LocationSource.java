/*
 * Stand-in for Google Play services maps/location: the served library is built on AndroidX (its map
 * fragment can't be hosted by the support library) and Play services can't run here.
 */
package com.google.android.gms.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
