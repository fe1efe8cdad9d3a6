/*
 * Stand-in for Google Maps' MapView (the real one draws through Google Play services on a device,
 * which no host here has): a FrameLayout that holds the map's markers, circles and info window.
 * With no tiles to load, the lifecycle calls have nothing to do.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new GoogleMap(this);
    }

    public final void onCreate(Bundle savedInstanceState) {
    }

    public final void onResume() {
    }

    public final void onPause() {
    }

    public final void onDestroy() {
    }

    public final void onLowMemory() {
    }

    public final void onSaveInstanceState(Bundle outState) {
    }

    public final GoogleMap getMap() {
        return map;
    }

    /**
     * A new size shows another region: the objects are laid out again and the camera listener is
     * told, as for the first camera once the map is laid out.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        post(new Runnable() {
            @Override
            public void run() {
                map.moveCamera(CameraUpdateFactory.newCameraPosition(map.getCameraPosition()));
            }
        });
    }
}
