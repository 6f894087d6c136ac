/*
 * Holds the map screen's shared UI state as observable values: the selected stop, the bottom sheet
 * state (starting hidden), the camera position seeded from saved preferences, marker visibility
 * (starting on) and the compass (starting off).
 */
package app.stops;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.util.AppPreferences;
import app.util.RenotifyLiveData;

import ua.in.citybus.model.Stop;

public class MapViewModel extends ViewModel {
    MutableLiveData<Stop> selectedStop = new MutableLiveData<>();
    RenotifyLiveData<Integer> sheetState = new RenotifyLiveData<Integer>(BottomSheetBehavior.STATE_HIDDEN);
    RenotifyLiveData<CameraPosition> cameraPosition = new RenotifyLiveData<CameraPosition>(AppPreferences.getMapCameraPosition());
    RenotifyLiveData<Boolean> markersVisible = new RenotifyLiveData<Boolean>(Boolean.TRUE);
    RenotifyLiveData<Boolean> compassEnabled = new RenotifyLiveData<Boolean>(Boolean.FALSE);
}
