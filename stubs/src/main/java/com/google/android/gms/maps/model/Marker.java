// Stand-in for Play-services maps' com.google.android.gms.maps.model.Marker (not served).
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;

    public Marker(LatLng position) {
        this.position = position;
    }
}
