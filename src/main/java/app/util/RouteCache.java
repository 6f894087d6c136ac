package app.util;

import java.util.ArrayList;
import java.util.List;

import m.d_2;

import res.ColorRes;

import androidx.core.content.ContextCompat;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.Route;

/**
 * Lazily fills route objects from the adapter, applying any saved permanent color before caching
 * them.
 */
public class RouteCache {
    private final d_2<Route> routeCache;
    private final RouteAdapter routeSource;

    public RouteCache(RouteAdapter source) {
        this.routeCache = new d_2<>();
        this.routeSource = source;
    }

    public Route getRoute(Long routeId) {
        // A negative lookup index means the route is not cached. A null route from the source is
        // returned but not cached, so it is asked for again next time.
        if (routeCache.l(routeId) < 0) {
            Route route = routeSource.getRoute(routeId);
            if (route != null) {
                int permanentColorIndex = AppPreferences.getPermanentRouteColor(routeId);
                if (permanentColorIndex >= 0) {
                    route.setPermanentColorIndex(permanentColorIndex);
                }
                route.setupColors(ContextCompat.c(CityBusApplication.getInstance(), ColorRes.route_color), permanentColorIndex);
                routeCache.n(routeId, route);
            }
            return route;
        }
        return routeCache.i(routeId);
    }

    public void clear() {
        routeCache.c();
    }

    /**
     * Evicts the given ids; if any of them are currently selected, the selection is pushed again
     * so those routes get rebuilt. Changes the caller's list.
     */
    public void pruneRoutes(List<Long> existingRouteIds) {
        for (Long routeId : existingRouteIds) {
            routeCache.o(routeId);
        }

        ArrayList<Long> selectedIds = CityBusApplication.getInstance().getSelectedRouteIds();
        existingRouteIds.retainAll(selectedIds);

        if (!existingRouteIds.isEmpty()) {
            CityBusApplication.getInstance().updateSelectedRoutes(selectedIds);
        }
    }
}
