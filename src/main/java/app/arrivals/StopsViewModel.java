/*
 * Holds screen state for stops and arrivals as LiveData fields that views observe and set, most of
 * which renotify through RenotifyLiveData. A set of active type numbers is managed by
 * setTransportType and queried by hasRouteTypeFilter. The only subscriptions held are disposed
 * when the model is cleared.
 */
package app.arrivals;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.maps.model.LatLng;

import app.util.AppPreferences;
import app.util.RenotifyLiveData;

import java.util.ArrayList;
import java.util.TreeSet;

import androidx.collection.LongSparseArray;

import ua.in.citybus.model.ArrivalTracker;
import ua.in.citybus.model.RouteMarkerManager;
import ua.in.citybus.model.Stop;

public class StopsViewModel extends ViewModel {

    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    public boolean isLoading;
    /**
     * Created empty in the constructor; a TreeSet keeps the numbers sorted and unique, so adding a
     * type twice has no effect.
     */
    TreeSet<Integer> activeTypes;

    RouteMarkerManager favorites = new RouteMarkerManager();
    MutableLiveData<LatLng> location = new MutableLiveData<>();

    RenotifyLiveData<Integer> radius = new RenotifyLiveData<>(0);

    public RenotifyLiveData<ArrayList<Long>> selectedRouteIds = new RenotifyLiveData<>(new ArrayList<>(0));
    public RenotifyLiveData<LongSparseArray<Integer>> transportTypeCounts = new RenotifyLiveData<>(new LongSparseArray<>());

    RenotifyLiveData<Boolean> dataLoaded = new RenotifyLiveData<>(false);
    public RenotifyLiveData<Boolean> showHints = new RenotifyLiveData<>(true);

    /**
     * Read from AppPreferences once when the model is built; it is a plain field, not LiveData, so
     * a change notifies no observer.
     */
    Boolean showStops = AppPreferences.isShowStops();

    public RenotifyLiveData<Boolean> showEmpty = new RenotifyLiveData<>(false);

    public RenotifyLiveData<Boolean> isRefreshing = new RenotifyLiveData<>(false);
    public MutableLiveData<ArrivalTracker> route = new MutableLiveData<>();

    public MutableLiveData<Stop> stop = new MutableLiveData<>();

    public RenotifyLiveData<Long> lastUpdate = new RenotifyLiveData<>(0L);

    public MutableLiveData<Boolean> refreshRequested = new MutableLiveData<>();

    public RenotifyLiveData<Boolean> showError = new RenotifyLiveData<>(false);

    public RenotifyLiveData<Integer> selectedTab = new RenotifyLiveData<>(0);

    public StopsViewModel() {
        activeTypes = new TreeSet<>();
    }

    /**
     * True only when 4 or 5 is among activeTypes.
     */
    public boolean hasRouteTypeFilter() {
        return activeTypes.contains(4) || activeTypes.contains(5);
    }

    public void setTransportType(int type, boolean state) {
        if (state) {
            activeTypes.add(type);
        } else {
            activeTypes.remove(type);
        }
    }

    @Override
    protected void onCleared() {
        // dispose cancels any held subscriptions and makes later additions dispose at once; a
        // ViewModel is not used after onCleared.
        disposables.dispose();
        super.onCleared();
    }
}
