/*
 * Stand-in for Google Maps' Marker (the real maps draw through Google Play services on a device,
 * which no host here has): a small child view of the MapView, laid out at its projected position.
 */
package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.Projection;

public final class Marker extends ImageView {

    private LatLng position;
    private final float anchorU;
    private final float anchorV;
    private final int size;

    public Marker(Context context, MarkerOptions options) {
        super(context);
        position = options.position;
        anchorU = options.anchorU;
        anchorV = options.anchorV;
        size = Math.round(24 * context.getResources().getDisplayMetrics().density);
        if (options.icon.resourceId != 0) {
            setImageResource(options.icon.resourceId);
        } else {
            ShapeDrawable pin = new ShapeDrawable(new OvalShape());
            pin.getPaint().setColor(Color.HSVToColor(new float[]{options.icon.hue, 1, 1}));
            pin.setIntrinsicWidth(size);
            pin.setIntrinsicHeight(size);
            setImageDrawable(pin);
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        if (getParent() != null) {
            place(((MapView) getParent()).getMap().getProjection());
        }
    }

    /**
     * Puts the marker's anchor on its position; the map calls this on each camera change.
     */
    public void place(Projection projection) {
        Point p = projection.toScreenLocation(position);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.LEFT | Gravity.TOP);
        params.leftMargin = Math.round(p.x - anchorU * size);
        params.topMargin = Math.round(p.y - anchorV * size);
        setLayoutParams(params);
    }
}
