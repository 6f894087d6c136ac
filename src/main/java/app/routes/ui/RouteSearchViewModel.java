/*
 * Finds public-transport journeys between two map points and exposes them through LiveData.
 * search() runs findRoutes on RxJava's computation scheduler: it collects the stops within the
 * walk radius of each point and builds single-route journeys from the routes both sides share.
 * When fewer than two are found, it adds two-route transfer journeys. Results are sorted and
 * published on the main thread to routesResult, and then searchDone fires. resolvePoint
 * reverse-geocodes a point into fromQuery or toQuery, and onCleared drops any pending work.
 */
package app.routes.ui;

import com.google.maps.android.SphericalUtil;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.schedulers.Schedulers;

import app.util.AppPreferences;
import app.util.CityDataStore;
import app.util.RenotifyLiveData;
import app.util.UiUtils;

import com.google.android.gms.maps.model.LatLng;

import io.reactivex.Observable;

import androidx.collection.LongSparseArray;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.Journey;
import ua.in.citybus.model.Route;
import ua.in.citybus.model.RouteSchedule;
import ua.in.citybus.model.Stop;

public class RouteSearchViewModel extends ViewModel {
    /**
     * Observed by the UI; publishRoutes sets it on the main thread, and fromPoint and toPoint must
     * both be set for a search to yield anything.
     */
    MutableLiveData<List<Journey>> routesResult = new MutableLiveData<>();
    MutableLiveData<LatLng> fromPoint = new MutableLiveData<>();
    MutableLiveData<LatLng> toPoint = new MutableLiveData<>();
    RenotifyLiveData<String> fromQuery = new RenotifyLiveData<>("");
    RenotifyLiveData<String> toQuery = new RenotifyLiveData<>("");
    RenotifyLiveData<Boolean> searchDone = new RenotifyLiveData<>(false);
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final CityDataStore repository = CityBusApplication.getDatabase();
    /**
     * Read once when the view model is created, so a radius saved later applies only to a new
     * instance; it limits both the stop lookup and the walk at a transfer, which is measured in
     * meters.
     */
    private final int walkRadius = AppPreferences.getSearchRadiusValue();

    /**
     * Keeps, for each route, the cheapest journey by total cost over every from/to stop pair that
     * both lie on the route with a nonzero direction between them. Returns an empty list if no
     * route serves both sides or no vehicle type is allowed.
     */
    private List<Journey> buildDirectRoutes(List<Stop> fromStops, List<Stop> toStops) {
        ArrayList<Long> routeIds = findCommonRouteIds(fromStops, toStops);
        LongSparseArray<Journey> routeMap = new LongSparseArray<>();
        Set<String> allowedTypes = AppPreferences.getSearchVehicleTypes();
        if (!routeIds.isEmpty() && !allowedTypes.isEmpty()) {
            List<Route> routes = repository.queryRoutesNotCustom(routeIds, allowedTypes);
            for (Route route : routes) {
                RouteSchedule schedule = route.getStops();
                for (int i = 0; i < fromStops.size(); i++) {
                    Stop fromStop = fromStops.get(i);
                    if (!schedule.containsStop(fromStop.getId())) continue;
                    for (int j = 0; j < toStops.size(); j++) {
                        Stop toStop = toStops.get(j);
                        if (!schedule.containsStop(toStop.getId())) continue;
                        byte direction = schedule.getDirectionBetween(fromStop.getId(), toStop.getId());
                        if (direction != 0) {
                            Journey candidate = new Journey(route, fromStop, toStop, direction);
                            long routeId = route.getId();
                            // A new route id is stored outright; a known one is replaced only by a
                            // strictly cheaper candidate, so a tie keeps the pair found first.
                            if (routeMap.indexOfKey(routeId) < 0
                                    || candidate.getTotalCost() < routeMap.get(routeId).getTotalCost()) {
                                routeMap.put(routeId, candidate);
                            }
                        }
                    }
                }
            }
        }
        return UiUtils.toList(routeMap);
    }

    /**
     * Unions the route ids of each side, then intersects them; for example, from-side ids {1,2,3}
     * and to-side ids {3,4} give [3].
     */
    private ArrayList<Long> findCommonRouteIds(List<Stop> fromStops, List<Stop> toStops) {
        Set<Long> fromRouteIds = new HashSet<>();
        Set<Long> toRouteIds = new HashSet<>();
        for (int i = 0; i < fromStops.size(); i++) {
            fromRouteIds.addAll(fromStops.get(i).getRouteIds());
        }
        for (int i = 0; i < toStops.size(); i++) {
            toRouteIds.addAll(toStops.get(i).getRouteIds());
        }
        fromRouteIds.retainAll(toRouteIds);
        return new ArrayList<>(fromRouteIds);
    }

    /**
     * a's chain runs from its boarding stop onward, and b's runs up to its alighting stop. Every
     * stop of a after index 0 is paired with every stop of b before the last one, and pairs
     * farther apart than walkRadius are skipped. The cheapest pair wins: a ride on A of 4000
     * becomes 500, plus a walk of 200, plus a ride on B of 8000 that becomes 1000, for a total of
     * 1700. Returns null when no pair is in range, which includes the case where either chain has
     * one stop.
     */
    private Journey findBestTransfer(RouteCandidate a, RouteCandidate b) {
        List<Stop> stopsFromA = repository.getStopsByIds(a.stopIds);
        List<Stop> stopsFromB = repository.getStopsByIds(b.stopIds);
        RouteSchedule scheduleA = a.route.getStops();
        RouteSchedule scheduleB = b.route.getStops();
        long fixedStartId = a.stop.getId();
        long fixedEndId = b.stop.getId();
        int fromCount = stopsFromA.size();
        int toCount = stopsFromB.size();
        double minCost = Double.MAX_VALUE;
        Stop bestStartTransfer = null;
        Stop bestEndTransfer = null;
        for (int i = 1; i < fromCount; i++) {
            Stop startTransfer = stopsFromA.get(i);
            int last = toCount - 1;
            for (int j = 0; j < last; j++) {
                Stop endTransfer = stopsFromB.get(j);
                double walkCost = SphericalUtil.computeDistanceBetween(startTransfer.getPosition(), endTransfer.getPosition());
                if (walkCost <= walkRadius) {
                    // ride lengths count one eighth as much as the walk between the transfer stops
                    double costA = scheduleA.getLengthBetween(
                            fixedStartId, startTransfer.getId(), a.direction, a.route.getLength(a.direction)) / 8;
                    double costB = scheduleB.getLengthBetween(
                            endTransfer.getId(), fixedEndId, b.direction, b.route.getLength(b.direction)) / 8;
                    double totalCost = costA + walkCost + costB;
                    if (totalCost < minCost) {
                        minCost = totalCost;
                        bestStartTransfer = startTransfer;
                        bestEndTransfer = endTransfer;
                    }
                }
            }
        }
        if (bestStartTransfer != null) {
            return new Journey(
                    a.route, b.route,
                    a.stop, bestStartTransfer,
                    bestEndTransfer, b.stop,
                    a.direction, b.direction);
        }
        return null;
    }

    /**
     * Unlike the direct search, this unions both sides' route ids, drops excludeRouteId, and pairs
     * every boarding candidate with every alighting candidate; each pair costs two stop queries in
     * findBestTransfer.
     */
    private List<Journey> findTransferRoutes(List<Stop> fromStops, List<Stop> toStops, long excludeRouteId) {
        List<Journey> results = new ArrayList<>();
        Set<String> allowedTypes = AppPreferences.getSearchVehicleTypes();
        Set<Long> routeIds = new HashSet<>();
        for (int i = 0; i < fromStops.size(); i++) {
            routeIds.addAll(fromStops.get(i).getRouteIds());
        }
        for (int i = 0; i < toStops.size(); i++) {
            routeIds.addAll(toStops.get(i).getRouteIds());
        }
        // Leaves out the single direct route so it is not offered again as a leg; the id is 0 when
        // no direct journey was found.
        routeIds.remove(excludeRouteId);
        ArrayList<Long> idList = new ArrayList<>(routeIds);
        List<Route> allRoutes = repository.queryRoutesNotCustom(idList, allowedTypes);
        if (allRoutes != null) {
            LongSparseArray<Route> routeMap = new LongSparseArray<>(allRoutes.size());
            for (Route route : allRoutes) {
                routeMap.put(route.getId(), route);
            }
            List<RouteCandidate> fromCandidates = collectBoardings(fromStops, routeMap, true, excludeRouteId);
            List<RouteCandidate> toCandidates = collectBoardings(toStops, routeMap, false, excludeRouteId);
            for (int i = 0; i < fromCandidates.size(); i++) {
                RouteCandidate from = fromCandidates.get(i);
                for (int j = 0; j < toCandidates.size(); j++) {
                    RouteCandidate to = toCandidates.get(j);
                    Journey transfer = findBestTransfer(from, to);
                    if (transfer != null) results.add(transfer);
                }
            }
        }
        return results;
    }

    /**
     * For each stop and each route through it, tries directions 1 and 2. On the from side the
     * chain runs from the stop to the end of that direction; on the to side it runs from the start
     * to the stop. A stop that is missing from a direction is skipped, as is one at the end where
     * no ride can follow: the last stop for boarding, the first for alighting.
     */
    private List<RouteCandidate> collectBoardings(
            List<Stop> stops,
            LongSparseArray<Route> allRoutes,
            boolean isFrom,
            long excludeRouteId
    ) {
        List<RouteCandidate> result = new ArrayList<>();
        for (Stop stop : stops) {
            for (long routeId : stop.getRouteIds()) {
                Route route = allRoutes.get(routeId);
                if (routeId == excludeRouteId || route == null) continue;
                RouteSchedule schedule = route.getStops();
                for (byte dir = 1; dir <= 2; dir++) {
                    ArrayList<Long> idList = schedule.getStopIds(dir);
                    int stopIndex;
                    // On one-way routes the alighting side takes the stop's last occurrence, which
                    // gives the longest chain when the stop appears more than once.
                    if (route.isOneWay() && !isFrom) {
                        stopIndex = idList.lastIndexOf(stop.getId());
                    } else {
                        stopIndex = idList.indexOf(stop.getId());
                    }
                    boolean isLast = isFrom ? stopIndex == idList.size() - 1 : stopIndex == 0;
                    if (stopIndex < 0 || isLast) continue;
                    List<Long> stopsChain = isFrom ? idList.subList(stopIndex, idList.size()) : idList.subList(0, stopIndex + 1);
                    result.add(new RouteCandidate(route, dir, stopsChain, stop));
                }
            }
        }
        // Sorting groups candidates by route id and direction with the cheapest first, so removing
        // each following duplicate keeps one cheapest candidate per route and direction; i--
        // rechecks the element that moved up.
        Collections.sort(result);
        for (int i = 0; i < result.size() - 1; i++) {
            RouteCandidate a = result.get(i);
            RouteCandidate b = result.get(i + 1);
            if (a.route.equals(b.route) && a.direction == b.direction) {
                result.remove(i + 1);
                i--;
            }
        }
        return result;
    }

    /**
     * Direction 0 writes the start query; any other value writes the destination query.
     */
    private void setQueryText(int direction, String query) {
        (direction == 0 ? fromQuery : toQuery).setValue(query);
    }

    /**
     * Returns an empty list unless both points are set and each has at least one stop nearby.
     */
    private List<Journey> findRoutes() {
        List<Journey> result = new ArrayList<>(0);
        if (fromPoint.getValue() != null && toPoint.getValue() != null) {
            List<Stop> fromStops = repository.findStopsNear(fromPoint.getValue(), walkRadius);
            List<Stop> toStops = repository.findStopsNear(toPoint.getValue(), walkRadius);
            if (!fromStops.isEmpty() && !toStops.isEmpty()) {
                result = buildDirectRoutes(fromStops, toStops);
                // With exactly one direct journey, its route is left out of the transfer legs;
                // with none, id 0 is passed.
                if (result.size() < 2) {
                    long routeId = result.isEmpty() ? 0 : result.get(0).getFirstRoute().getId();
                    result.addAll(findTransferRoutes(fromStops, toStops, routeId));
                }
            }
        }
        // Sorted by Journey's own ordering, with direct and transfer results mixed together.
        Collections.sort(result);
        return result;
    }

    private void publishRoutes(List<Journey> routes) {
        routesResult.setValue(routes);
        // Sets searchDone to true after publishing; RenotifyLiveData notifies observers again even
        // when the value is unchanged.
        searchDone.setValue(true);
    }

    /**
     * Geocoding errors are dropped, which leaves the query text as it was.
     */
    void resolvePoint(LatLng point, int direction) {
        disposables.add(UiUtils.reverseGeocode(point)
                .subscribe(lines ->
                                setQueryText(direction, lines),
                        error -> {
                        }));
    }

    /**
     * Each call starts a new search without cancelling earlier ones, so results arrive in the
     * order they finish and each replaces routesResult; errors are printed and not published.
     */
    void search() {
        Observable<List<Journey>> routeSearchObservable = Observable
                .fromCallable(this::findRoutes);
        disposables.add(routeSearchObservable
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::publishRoutes,
                        Throwable::printStackTrace));
    }

    @Override
    protected void onCleared() {
        // Disposes every pending geocode and search so that none publishes after the view model is
        // gone.
        disposables.clear();
        super.onCleared();
    }

    /**
     * One way to board or leave a route: the route, direction 1 or 2, the stop ids ridden on it,
     * and the stop where the rider walks on or off.
     */
    private static class RouteCandidate implements Comparable<RouteCandidate> {
        Route route;
        byte direction;
        List<Long> stopIds;
        Stop stop;

        RouteCandidate(Route route, byte direction, List<Long> stopIds, Stop stop) {
            this.route = route;
            this.direction = direction;
            this.stopIds = stopIds;
            this.stop = stop;
        }

        @Override
        public int compareTo(RouteCandidate other) {
            if (route.getId() == other.route.getId()) {
                if (direction == other.direction) {
                    return Double.compare(this.rideCost(), other.rideCost());
                }
                return direction - other.direction;
            }
            return Long.compare(route.getId(), other.route.getId());
        }

        /**
         * The stop's getDistance() value plus one eighth of the ride from the chain's first id to
         * its last; for example, 300 plus 4000 / 8 gives 800.
         */
        double rideCost() {
            RouteSchedule schedule = route.getStops();
            long startId = stopIds.get(0);
            long endId = stopIds.get(stopIds.size() - 1);
            double rideCost = schedule.getLengthBetween(startId,
                    endId, direction, route.getLength(direction));
            return stop.getDistance() + rideCost / 8;
        }
    }
}
