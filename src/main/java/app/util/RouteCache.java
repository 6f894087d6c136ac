/*
 * Memoizes Route objects by id in a LongSparseArray. Each route is loaded from the CityDataStore
 * on first request and gets its colors once, using the permanent color index stored in
 * AppPreferences for the current city.
 */
package app.util;

import java.util.ArrayList;
import java.util.List;

import androidx.collection.LongSparseArray;

import res.ColorRes;

import androidx.core.content.ContextCompat;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.Route;

public class RouteCache {
    private final LongSparseArray<Route> routeCache;
    private final CityDataStore routeSource;

    public RouteCache(CityDataStore source) {
        this.routeCache = new LongSparseArray<>();
        this.routeSource = source;
    }

    /**
     * A null route from the source is not cached, so every later call asks the source again.
     * setupColors receives -1 when no permanent color is stored.
     */
    public Route getRoute(Long routeId) {
        if (routeCache.indexOfKey(routeId) < 0) {
            Route route = routeSource.getRoute(routeId);
            if (route != null) {
                int permanentColorIndex = AppPreferences.getPermanentRouteColor(routeId);
                if (permanentColorIndex >= 0) {
                    route.setPermanentColorIndex(permanentColorIndex);
                }
                route.setupColors(ContextCompat.getColor(CityBusApplication.getInstance(), ColorRes.route_color), permanentColorIndex);
                routeCache.put(routeId, route);
            }
            return route;
        }
        return routeCache.get(routeId);
    }

    public void clear() {
        routeCache.clear();
    }

    /**
     * Evicts the given ids so they reload on their next request, then trims the caller's list in
     * place to the ids that are currently selected; if any remain, the current selection is passed
     * back to setSelectedRoutes.
     */
    public void pruneRoutes(List<Long> existingRouteIds) {
        for (Long routeId : existingRouteIds) {
            routeCache.remove(routeId);
        }

        ArrayList<Long> selectedIds = CityBusApplication.getInstance().getSelectedRouteIds();
        existingRouteIds.retainAll(selectedIds);

        if (!existingRouteIds.isEmpty()) {
            CityBusApplication.getInstance().setSelectedRoutes(selectedIds);
        }
    }
}
