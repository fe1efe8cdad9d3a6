/*
 * Stand-in for Google Maps' MarkerOptions: position, anchor (fractions of the icon, default bottom
 * centre) and icon of a new marker.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    LatLng position;
    float anchorU = 0.5F;
    float anchorV = 1F;
    BitmapDescriptor icon = BitmapDescriptorFactory.defaultMarker(0);

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
