package app.routes;

import J5.c_2;
import J5.m_2;

import Q5.o_2;
import Q5.t_2;

import R5.ArrayIds;

import android.util.SparseArray;

import androidx.annotation.NonNull;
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

import m.d_2;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.Route;
import ua.in.citybus.networking.ApiClient;

import V5.RoutesSelectedEvent;

/**
 * Holds the route lists per vehicle type, the selected route ids and live vehicle counts shared by
 * the pager and its page fragments.
 */
public class RoutesViewModel extends ViewModel {

    private interface StatusApi {
        @o_2("update/status/?v=3800")
        j4.h_2<N5.s_2<HashMap<Long, Integer>>> fetchStatus(@t_2("t") int timeFilterThresholdSec);
    }

    public final RenotifyLiveData<ArrayList<Long>> favoriteIds;
    public final d_2<Integer> routeCounts = new d_2<>();
    @NonNull
    private SparseArray<List<Route>> routesByType = new SparseArray<>();
    public MutableLiveData<Boolean> routesLoaded = new MutableLiveData<>();
    public MutableLiveData<HashMap<Long, Integer>> updatedCounts = new MutableLiveData<>();
    public int pageIndex = AppPreferences.getLatestRouteTypeIndex();
    public final List<Integer> vehicleTypes;
    private final n4.a_2 disposables = new n4.a_2();

    public RoutesViewModel() {
        ArrayList<Long> selectedRouteIds = AppPreferences.getSelectedRouteIds();
        // A selection equal to the session's current routes starts empty, so the list only
        // pre-checks routes chosen apart from what is already shown.
        if (selectedRouteIds.equals(CityBusApplication.getSession().getRouteIds())) selectedRouteIds = new ArrayList<>();
        favoriteIds = new RenotifyLiveData<>(selectedRouteIds);
        // Registers for bus events; the matching unregister is in onCleared, and both must stay
        // paired or the view model leaks.
        c_2.c().p(this);
        int[] vehicleTypeIds = CityBusApplication.getInstance().getResources().getIntArray(ArrayIds.vehicle_types);
        vehicleTypes = UiUtils.toIntegerList(vehicleTypeIds);
        // Keeps only types present in the database, in the resource array's order, which is also
        // the tab order.
        vehicleTypes.retainAll(CityBusApplication.getDatabase().getVehicleTypes());
        // Guarantees at least one page, so currentVehicleType and the pager never index an empty
        // list.
        if (vehicleTypes.isEmpty()) vehicleTypes.add(1); // Default vehicle type when none is available
        disposables.d(j4.h_2.f(this::loadRouteList)
                .P(C4.a_2.a())
                .D(m4.a_2.a())
                .M(this::onRoutesLoaded, e -> { }));
        // Status requests send the time filter in seconds; a stored 90000 ms goes out as 90.
        disposables.d(new ApiClient(RemoteConfig.getApiUrl()).createService(StatusApi.class).fetchStatus(AppPreferences.getTimeFilterThresholdMs() / 1000)
                .P(C4.a_2.b())
                .D(m4.a_2.a())
                .I(this::withRetry)
                .M(this::onStatusLoaded, e -> { }));
    }

    private void loadRouteList(j4.i_2<SparseArray<List<Route>>> e) {
        e.d(CityBusApplication.getDatabase().getRoutes(null, vehicleTypes));
    }

    /**
     * Assumes every type in vehicleTypes has a list in the result; a missing key would make the
     * inner loop fail on null.
     */
    private void onRoutesLoaded(@NonNull SparseArray<List<Route>> list) {
        routesByType = list;
        for (Integer type : vehicleTypes) {
            for (Route r : list.get(type)) {
                routeCounts.n(r.getId(), type);
            }
        }
        // If the updated counts have been already loaded
        HashMap<Long, Integer> counts = updatedCounts.e();
        if (counts != null && !counts.isEmpty()) {
            applyUpdatedCounts(counts);
        }
        routesLoaded.m(true);
    }

    private j4.k_2<?> withRetry(j4.h_2<Throwable> ob) {
        // Each failure waits three seconds before the retry handler decides whether to
        // resubscribe.
        return ob.t(new RetryHandler(this)).i(3, TimeUnit.SECONDS).D(m4.a_2.a());
    }

    private void onStatusLoaded(@NonNull N5.s_2<HashMap<Long, Integer>> response) {
        if (!response.e()) return;
        UiUtils.handleResponse(response);
        HashMap<Long, Integer> counts = response.a();
        // Empty counts are not published, so observers only hear about a non-empty update.
        if (counts == null || counts.isEmpty()) return;
        // Counts are written into the Route objects before updatedCounts fires, so observers that
        // rebind rows see the new values.
        applyUpdatedCounts(counts);
        updatedCounts.m(counts);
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
        // Clamps the saved page so a stale index from a larger type list still selects a valid
        // type.
        return vehicleTypes.get(v.a_2.c(pageIndex, 0, vehicleTypes.size() - 1));
    }

    public List<Route> routesForType(int type) {
        List<Route> result = routesByType.get(type);
        // Unknown types give a fresh empty list, never null.
        return result == null ? new ArrayList<>() : result;
    }

    @Override
    protected void onCleared() {
        c_2.c().r(this);
        // Stores the last page so the next view model opens on it.
        AppPreferences.setLatestRouteTypeIndex(pageIndex);
        disposables.e();
        super.onCleared();
    }

    @m_2
    public void onRoutesSelectedChangedEvent(RoutesSelectedEvent event) {
        favoriteIds.m(event.getRouteIds());
    }
}
