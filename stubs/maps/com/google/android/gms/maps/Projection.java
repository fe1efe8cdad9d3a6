/*
 * Stand-in for Google Maps' Projection: Web Mercator with 256 dp tiles, the camera's target at the
 * centre of the map view. Bearing and tilt are not drawn.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {

    private final double worldSize;
    private final double centerX;
    private final double centerY;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.worldSize = 256 * density * Math.pow(2, camera.zoom);
        this.centerX = worldX(camera.target);
        this.centerY = worldY(camera.target);
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(worldX(location) - centerX + width / 2.0),
                (int) Math.round(worldY(location) - centerY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - width / 2.0 + centerX;
        double y = point.y - height / 2.0 + centerY;
        double longitude = ((x / worldSize * 360) % 360 + 360) % 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(latitude, longitude);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
    }

    private double worldX(LatLng location) {
        return (location.longitude + 180) / 360 * worldSize;
    }

    private double worldY(LatLng location) {
        double sin = Math.sin(Math.toRadians(location.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }
}
