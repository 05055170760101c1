/*
 * Stand-in for Google Play services maps/location: the served library is built on AndroidX (its map
 * fragment can't be hosted by the support library) and Play services can't run here.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    public final LatLng position;
    public final BitmapDescriptorFactory.BitmapDescriptor icon;
    private final List<Marker> onMap;

    /** Made by GoogleMap.addMarker; onMap is the map's list of markers. */
    public Marker(MarkerOptions options, List<Marker> onMap) {
        position = options.position;
        icon = options.icon;
        this.onMap = onMap;
    }

    public void remove() {
        onMap.remove(this);
    }
}
