/*
 * Keeps the device's latest location on one shared instance and posts each new fix on the default
 * EventBus. The constructor starts from the network provider's last known location, or from a 0,0
 * placeholder that isValidLocation rejects. Updates arrive only after startLocating registers this
 * object as listener, on GPS or, when GPS is off, on the network provider. Every provider callback
 * runs startLocating again, so the choice of provider follows changes in which providers are
 * enabled.
 */
package it.velvotra.resolve.manager;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import de.greenrobot.event.EventBus;

import it.velvotra.resolve.Application;
import it.velvotra.resolve.Const;

import java.util.HashMap;
import java.util.Map;

public class LocationManager implements LocationListener {

    private static LocationManager instance = null;
    /**
     * One minute between updates and no minimum distance, so update frequency depends on time
     * alone.
     */
    private static final Integer MIN_TIME_BETWEEN_UPDATES = 1000 * 60 * 1;
    private static final Integer MIN_DISTANCE_BETWEEN_UPDATES = 0;

    private android.location.LocationManager locationManager = null;
    private Location currentLocation;

    private LocationManager() {

        locationManager = (android.location.LocationManager) Application.getContext().getSystemService(Context.LOCATION_SERVICE);

        Location cachedLocation = locationManager.getLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER);
        currentLocation = new Location("userLocation");
        currentLocation.setLatitude(0.0);
        currentLocation.setLongitude(0.0);

        // A cached fix is posted at once, on whichever thread first calls getInstance.
        if (cachedLocation != null) {
            currentLocation = cachedLocation;
            notifyLocationUpdate();
        }
    }

    public synchronized static LocationManager getInstance() {
        if (instance == null) {
            instance = new LocationManager();
        }
        return instance;
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
        startLocating();
    }

    public void onLocationChanged(Location location) {

        currentLocation = location;
        notifyLocationUpdate();
    }

    public void onProviderEnabled(String provider) {
        startLocating();
    }

    public void onProviderDisabled(String provider) {
        startLocating();
    }

    public Location getCurrentLocation () {
        return currentLocation;
    }

    private void notifyLocationUpdate() {

        Map<Integer, Object> map = new HashMap<>();
        // Subscribers find the location under LOCATION_UPDATE_KEY of the posted map.
        map.put(Const.LOCATION_UPDATE_KEY, currentLocation);
        EventBus.getDefault().post(map);
    }

    /**
     * removeUpdates runs first, so this listener is never registered twice. If neither provider is
     * enabled, nothing is registered and currentLocation keeps its last value.
     */
    public void startLocating() {

        stopLocating();

        if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            locationManager.requestLocationUpdates(android.location.LocationManager.GPS_PROVIDER, MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_BETWEEN_UPDATES, this);
        } else if (locationManager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(android.location.LocationManager.NETWORK_PROVIDER, MIN_TIME_BETWEEN_UPDATES, MIN_DISTANCE_BETWEEN_UPDATES, this);
        }
    }

    public void stopLocating() {
        locationManager.removeUpdates(this);
    }

    /**
     * Either coordinate equal to exactly 0 makes the location invalid. This rejects the 0,0
     * placeholder, and also a fix such as latitude 0.0 with longitude 12.5.
     */
    public static Boolean isValidLocation(Location location) {
        return location != null && location.getLatitude() != 0 && location.getLongitude() != 0;
    }


}
