/*
 * Holds the map settings as RenotifyLiveData values, each seeded from AppPreferences when the
 * ViewModel is created. TrackingMapFragment gets it from the activity scope and observes these
 * values to set the map type, traffic, scale, map style and rotation controls.
 */
package app.arrivals;

import androidx.lifecycle.ViewModel;

import app.util.AppPreferences;
import app.util.RenotifyLiveData;

public class TrackingSettingsViewModel extends ViewModel {

    public RenotifyLiveData<Integer> mapType = new RenotifyLiveData<>(AppPreferences.getMapType());
    public RenotifyLiveData<Boolean> trafficEnabled = new RenotifyLiveData<>(AppPreferences.isMapTrafficEnabled());
    /**
     * rotationEnabled starts from isMapRotationEnabled, and the fragment uses it for the my-location
     * button and rotation gestures.
     */
    public RenotifyLiveData<Boolean> rotationEnabled = new RenotifyLiveData<>(AppPreferences.isMapRotationEnabled());

    public RenotifyLiveData<Boolean> scaleEnabled = new RenotifyLiveData<>(AppPreferences.isMapScaleEnabled());
    public RenotifyLiveData<Boolean> poiEnabled = new RenotifyLiveData<>(AppPreferences.isMapPoiEnabled());
}
