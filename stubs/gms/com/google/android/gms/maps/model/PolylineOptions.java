/*
 * Stand-in for Google Play services maps/location: the served library is built on AndroidX (its map
 * fragment can't be hosted by the support library) and Play services can't run here.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions add(LatLng point) {
        points.add(point);
        return this;
    }
}
