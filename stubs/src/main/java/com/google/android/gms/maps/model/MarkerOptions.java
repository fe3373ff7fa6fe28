// Stand-in for Play-services maps' com.google.android.gms.maps.model.MarkerOptions (not served).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    /**
     * Accepts a null position, whereas Play services throws IllegalArgumentException.
     */
    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
