/*
 * Holds the routes screen state: routes grouped by vehicle type, selected (favourite) route ids,
 * the current page and live vehicle counts. The constructor starts two background jobs: reading
 * routes from the local database and fetching per-route counts from the server, with up to three
 * retries three seconds apart. They may finish in either order, so counts are stored in a LiveData
 * and applied again once routes arrive. Selection changes also arrive through EventBus, and the
 * page index is saved to preferences when the model is cleared.
 */
package app.routes;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;
import retrofit2.http.POST;
import retrofit2.http.Query;

import res.ArrayIds;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.core.math.MathUtils;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.util.AppPreferences;
import app.util.RemoteConfig;
import app.util.RenotifyLiveData;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import androidx.collection.LongSparseArray;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.Route;
import ua.in.citybus.networking.ApiClient;

import events.RoutesSelectedEvent;

public class RoutesViewModel extends ViewModel {

    private interface StatusApi {
        @POST("update/status/?v=3800")
        Observable<Response<HashMap<Long, Integer>>> fetchStatus(@Query("t") int timeFilterThresholdSec);
    }

    /**
     * Observers get a notice even when the same list instance is changed in place and set again.
     */
    public final RenotifyLiveData<ArrayList<Long>> favoriteIds;
    /**
     * Route id to vehicle type, filled when routes load and used for per-tab badges.
     */
    public final LongSparseArray<Integer> routeCounts = new LongSparseArray<>();
    @NonNull
    private SparseArray<List<Route>> routesByType = new SparseArray<>();
    public MutableLiveData<Boolean> routesLoaded = new MutableLiveData<>();
    public MutableLiveData<HashMap<Long, Integer>> updatedCounts = new MutableLiveData<>();
    /**
     * Restored from preferences and written back in onCleared.
     */
    public int pageIndex = AppPreferences.getLatestRouteTypeIndex();
    public final List<Integer> vehicleTypes;
    private final CompositeDisposable disposables = new CompositeDisposable();

    public RoutesViewModel() {
        ArrayList<Long> selectedRouteIds = AppPreferences.getSelectedRouteIds();
        // A stored selection equal to the application's current one starts the screen with nothing
        // selected.
        if (selectedRouteIds.equals(CityBusApplication.getInstance().getSelectedRouteIds())) selectedRouteIds = new ArrayList<>();
        favoriteIds = new RenotifyLiveData<>(selectedRouteIds);
        EventBus.getDefault().register(this);
        int[] vehicleTypeIds = CityBusApplication.getInstance().getResources().getIntArray(ArrayIds.routes_vehicle_types);
        vehicleTypes = UiUtils.toIntegerList(vehicleTypeIds);
        // Keeps only types that have routes in the database, in resource order; if none remain,
        // type 1 is used so the pager has a page.
        vehicleTypes.retainAll(CityBusApplication.getDatabase().getAllRouteTypes());
        if (vehicleTypes.isEmpty()) vehicleTypes.add(1); // Default vehicle type when none is available
        disposables.add(Observable.create(this::loadRouteList)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onRoutesLoaded, e -> { }));
        // The threshold is stored in milliseconds and sent in seconds, e.g. 1800000 becomes 1800.
        disposables.add(new ApiClient(RemoteConfig.getApiUrl()).createService(StatusApi.class).fetchStatus(AppPreferences.getTimeFilterThresholdMs() / 1000)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(this::withRetry)
                .subscribe(this::onStatusLoaded, e -> { }));
    }

    private void loadRouteList(ObservableEmitter<SparseArray<List<Route>>> e) {
        e.onNext(CityBusApplication.getDatabase().groupRoutesByType(null, vehicleTypes));
    }

    private void onRoutesLoaded(@NonNull SparseArray<List<Route>> list) {
        routesByType = list;
        for (Integer type : vehicleTypes) {
            // Expects the grouped result to hold a list for every type in vehicleTypes.
            for (Route r : list.get(type)) {
                routeCounts.put(r.getId(), type);
            }
        }
        // If the updated counts have been already loaded
        HashMap<Long, Integer> counts = updatedCounts.getValue();
        // Handles counts that arrived before the routes: they are copied onto the route objects
        // before the pager is built.
        if (counts != null && !counts.isEmpty()) {
            applyUpdatedCounts(counts);
        }
        routesLoaded.setValue(true);
    }

    private ObservableSource<?> withRetry(Observable<Throwable> ob) {
        // RetryHandler lets the first three errors through as items, each delayed three seconds
        // and then resubscribing; the fourth becomes an error that ends the stream, and the empty
        // error handler ignores it.
        return ob.flatMap(new RetryHandler(this)).delay(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread());
    }

    private void onStatusLoaded(@NonNull Response<HashMap<Long, Integer>> response) {
        if (!response.isSuccessful()) return;
        UiUtils.syncServerTime(response);
        HashMap<Long, Integer> counts = response.body();
        // Applied before publishing so observers rebinding rows read the new counts; if routes are
        // not loaded yet routesByType is empty and only the LiveData keeps them.
        if (counts == null || counts.isEmpty()) return;
        applyUpdatedCounts(counts);
        updatedCounts.setValue(counts);
    }

    private void applyUpdatedCounts(@NonNull HashMap<Long, Integer> counts) {
        for (int i = 0; i < routesByType.size(); i++) {
            for (Route r : routesByType.valueAt(i)) {
                if (counts.containsKey(r.getId())) {
                    r.setCount(counts.get(r.getId()));
                }
            }
        }
    }

    Integer currentVehicleType() {
        // Clamped so an out-of-range pageIndex still picks an existing type.
        return vehicleTypes.get(MathUtils.clamp(pageIndex, 0, vehicleTypes.size() - 1));
    }

    public List<Route> routesForType(int type) {
        List<Route> result = routesByType.get(type);
        // A missing type yields a new empty list that is not stored.
        return result == null ? new ArrayList<>() : result;
    }

    @Override
    protected void onCleared() {
        EventBus.getDefault().unregister(this);
        AppPreferences.setLatestRouteTypeIndex(pageIndex);
        // Disposes both pending requests so their results no longer reach this model after it is
        // cleared.
        disposables.clear();
        super.onCleared();
    }

    @Subscribe
    public void onRoutesSelectedChangedEvent(RoutesSelectedEvent event) {
        favoriteIds.setValue(event.getRouteIds());
    }
}
