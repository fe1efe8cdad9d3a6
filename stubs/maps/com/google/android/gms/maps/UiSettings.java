/*
 * Stand-in for Google Maps' UiSettings. The stand-in map draws no controls and takes no gestures,
 * so there is nothing for the settings to change.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setMapToolbarEnabled(boolean enabled) {
    }
}
