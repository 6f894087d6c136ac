package app.arrivals;

import androidx.lifecycle.ViewModel;

import app.util.AppPreferences;
import app.util.RenotifyLiveData;

/**
 * Initial values are read from preferences when the model is created. Renotify lets observers be
 * triggered again without a value change.
 */
public class TrackingSettingsViewModel extends ViewModel {

    public RenotifyLiveData<Integer> mapType = new RenotifyLiveData<>(AppPreferences.getMapType());
    public RenotifyLiveData<Boolean> showBuses = new RenotifyLiveData<>(AppPreferences.isMapTrafficEnabled());
    /**
     * showStops starts from isMapRotationEnabled, and the fragment uses it for the my-location
     * button and rotation gestures.
     */
    public RenotifyLiveData<Boolean> showStops = new RenotifyLiveData<>(AppPreferences.isMapRotationEnabled());

    public RenotifyLiveData<Boolean> showRoutes = new RenotifyLiveData<>(AppPreferences.isMapScaleEnabled());
    public RenotifyLiveData<Boolean> showMyLocation = new RenotifyLiveData<>(AppPreferences.isMapPoiEnabled());
}
