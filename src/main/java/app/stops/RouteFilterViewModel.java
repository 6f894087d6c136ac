/*
 * Filters and orders the arrivals shown for one stop according to a bit set of filter flags.
 * indexRoutes must run first for the stop, because filterArrivals drops every arrival whose route
 * has no StopTiming in routeStops. loadArrivals runs the filtering on the computation scheduler
 * and delivers the sorted list on the main thread. The flags live in a static field that all
 * instances share; setFilter persists them but applyFilterFlag does not.
 */
package app.stops;

import androidx.lifecycle.ViewModel;

import app.util.AppPreferences;
import app.util.UiUtils;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.ObservableSource;
import io.reactivex.Observable;

import io.reactivex.android.schedulers.AndroidSchedulers;

import androidx.collection.LongSparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.Arrival;
import ua.in.citybus.model.ArrivalTracker;
import ua.in.citybus.model.Route;
import ua.in.citybus.model.Stop;
import ua.in.citybus.model.StopTiming;

public class RouteFilterViewModel extends ViewModel {

    /**
     * Read once when the class loads, so later preference changes do not affect it.
     */
    static final int arrivalWindow = AppPreferences.getTimeFilterThresholdMs();

    private static int filterFlags = AppPreferences.getStopsSmartFilter();
    private final LongSparseArray<StopTiming> routeStops = new LongSparseArray<>();

    /**
     * Maps a value to a single bit: 1 gives 1, and 3 gives 4 (1 << 2).
     */
    public int flagFor(int val) {
        return 1 << (val - 1);
    }

    public boolean isFilterSet(int flag) {
        return (flag & filterFlags) > 0;
    }

    /**
     * Returns true, and persists the flags, only when they actually changed, so callers can skip a
     * reload when a toggle does nothing.
     */
    public boolean setFilter(int flag, boolean value) {
        int prev = filterFlags;
        if (value) {
            filterFlags |= flag;
        } else {
            filterFlags &= ~flag;
        }
        if (prev != filterFlags) {
            AppPreferences.setStopsSmartFilter(filterFlags);
            return true;
        }
        return false;
    }

    public Observable<ArrayList<Arrival>> loadArrivals(Collection<ArrivalTracker> arrivals, Route currentRoute, ArrayList<Long> routeIds) {
        return Observable.just(1)
                .subscribeOn(Schedulers.computation())
                .flatMap(unused -> filterArrivals(arrivals, currentRoute, routeIds, unused))
                .observeOn(AndroidSchedulers.mainThread());
    }

    private ObservableSource filterArrivals(Collection<ArrivalTracker> arrivals, Route currentRoute, ArrayList<Long> routeIds, Integer unused) {
        ArrayList<Arrival> _arrivals = new ArrayList<>();
        if (arrivals != null) {
            for (ArrivalTracker arrival : arrivals) {

                // Skips trackers whose best time lies arrivalWindow or more behind the current
                // server time.
                if (UiUtils.currentServerTime() - arrival.getBestTime() >= arrivalWindow) continue;
                Route route = arrival.getRoute();
                if (route == null) continue;

                long routeId = route.getId();
                StopTiming stopTiming = routeStops.get(routeId);
                if (stopTiming == null) continue;

                // The route type's bit acts as an allow-list: arrivals of a type whose flag is
                // cleared are never shown. Within it, flag 4096 drops non-realtime trackers, 32768
                // keeps only currentRoute when one is given, and 8192 keeps only routes listed in
                // routeIds.
                if (isFilterSet(flagFor(route.getType()))) {

                    if (isFilterSet(4096) && !arrival.isRealtime()) continue;
                    if (isFilterSet(32768)) {
                        if (currentRoute != null && routeId != currentRoute.getId()) continue;
                    }
                    if (isFilterSet(8192)) {
                        if (!routeIds.contains(routeId)) continue;
                    }

                    Arrival item = new Arrival(arrival, stopTiming);
                    if (item.getMinutes() < -30) continue;
                    // Estimated arrivals are kept only while flag 16384 is set.
                    if (!isFilterSet(16384) && item.isEstimated()) continue;

                    _arrivals.add(item);
                }
            }
            // Estimated arrivals sort as if they were 30 minutes later: an estimated one at 5
            // minutes ranks as 35 and falls behind a realtime one at 20. Ties go to the smaller
            // distance delta.
            Collections.sort(_arrivals, (o1, o2) -> {
                int t1 = o1.getMinutes() + (o1.isEstimated() ? 30 : 0);
                int t2 = o2.getMinutes() + (o2.isEstimated() ? 30 : 0);
                if (t1 < t2) {
                    return -1;
                } else if (t1 > t2) {
                    return +1;
                } else {
                    return Double.compare(o1.getDistanceDelta(), o2.getDistanceDelta());
                }
            });
        }
        return Observable.just(_arrivals);
    }

    /**
     * Rebuilds routeStops from scratch. The timing comes from stops list 1, falling back to list
     * 2. When the stop is both the first entry of list 1 and the last of list 2, the list 2 timing
     * replaces it, and the route is left out if that lookup is null.
     */
    public void indexRoutes(Stop stop) {
        final long stopId = stop.getId();
        final List<Long> routeIds = stop.getRouteIds();
        routeStops.clear();
        for (int i = 0; i < routeIds.size(); i++) {
            Route route = CityBusApplication.getInstance().getCityRouteRepository().getRoute(routeIds.get(i));
            if (route != null) {
                StopTiming cachedValue = (StopTiming) route.getStopsList((byte) 1).get(stopId);
                if (cachedValue == null) {
                    cachedValue = (StopTiming) route.getStopsList((byte) 2).get(stopId);
                } else {
                    ArrayList<Long> stops = route.getStopIds((byte) 1);
                    if (!stops.isEmpty() && stops.get(0) == stopId) {
                        stops = route.getStopIds((byte) 2);
                        final int lastStopIdx = stops.size() - 1;
                        if (lastStopIdx >= 0 && stops.get(lastStopIdx) == stopId) {
                            cachedValue = (StopTiming) route.getStopsList((byte) 2).get(stopId);
                        }
                    }
                }
                if(cachedValue != null) {
                    routeStops.put(route.getId(), cachedValue);
                }
            }
        }
    }

    /**
     * Same bit update as setFilter, but it neither persists the flags nor reports a change.
     */
    public void applyFilterFlag(int flag, boolean value) {
        if (value) {
            filterFlags |= flag;
        } else {
            filterFlags &= ~flag;
        }
    }
}
