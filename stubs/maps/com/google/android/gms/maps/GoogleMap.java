/*
 * Stand-in for Google Maps' GoogleMap (the real maps draw through Google Play services on a
 * device, which no host here has). It draws no tiles: markers and circles are child views of the
 * MapView at their projected positions, and a marker's info window is the adapter's view shown
 * above it.
 */
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final MapView mapView;
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;
    private Marker infoWindowMarker;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    /**
     * The stand-in has no location layer to show.
     */
    public final void setMyLocationEnabled(boolean enabled) {
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    public final void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public final Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(mapView.getContext(), options);
        marker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkerClick(marker);
            }
        });
        mapView.addView(marker);
        marker.place(getProjection());
        return marker;
    }

    public final Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(mapView.getContext(), options);
        mapView.addView(circle);
        circle.place(getProjection());
        return circle;
    }

    /**
     * Removes every marker, circle and info window.
     */
    public final void clear() {
        mapView.removeAllViews();
        infoWindow = null;
        infoWindowMarker = null;
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public final Projection getProjection() {
        return new Projection(cameraPosition, mapView.getWidth(), mapView.getHeight(), mapView.getResources().getDisplayMetrics().density);
    }

    public final void moveCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
        Projection projection = getProjection();
        for (int i = 0; i < mapView.getChildCount(); i++) {
            View child = mapView.getChildAt(i);
            if (child instanceof Marker) {
                ((Marker) child).place(projection);
            } else if (child instanceof Circle) {
                ((Circle) child).place(projection);
            }
        }
        placeInfoWindow(projection);
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    /**
     * The stand-in does not animate: the camera moves at once.
     */
    public final void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Unless the listener takes the click, the info window opens and the camera centres on the
     * marker.
     */
    private void onMarkerClick(final Marker marker) {
        if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
            View view = null;
            if (infoWindowAdapter != null) {
                view = infoWindowAdapter.getInfoWindow(marker);
                if (view == null) {
                    // The contents view is shown bare here, while Google Maps wraps
                    // getInfoContents in its default window frame; with no adapter, or with both
                    // methods giving null, no window shows here, where Google Maps falls back to
                    // its default window.
                    view = infoWindowAdapter.getInfoContents(marker);
                }
            }
            if (infoWindow != null) {
                mapView.removeView(infoWindow);
            }
            infoWindow = view;
            infoWindowMarker = marker;
            if (view != null) {
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onInfoWindowClickListener != null) {
                            onInfoWindowClickListener.onInfoWindowClick(marker);
                        }
                    }
                });
                // The view is added live, so later changes to it show at once; Google Maps draws
                // an image of the view when the window opens, so changes need the window shown
                // again.
                mapView.addView(view);
            }
            moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(marker.getPosition(),
                    cameraPosition.zoom, cameraPosition.tilt, cameraPosition.bearing)));
        }
    }

    private void placeInfoWindow(Projection projection) {
        if (infoWindow != null) {
            infoWindow.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            Point p = projection.toScreenLocation(infoWindowMarker.getPosition());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.TOP);
            params.leftMargin = p.x - infoWindow.getMeasuredWidth() / 2;
            params.topMargin = p.y - infoWindowMarker.getLayoutParams().height - infoWindow.getMeasuredHeight();
            infoWindow.setLayoutParams(params);
        }
    }
}
