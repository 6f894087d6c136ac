/*
 * Keeps one VehicleMarkerAnimator per vehicle key and creates, rebuilds and releases the Google
 * Map markers as arrivals, shown routes and the viewport change. setRoutes assigns colors to the
 * ordered route ids, prunes markers and refreshes icons. syncArrivals takes the current arrivals
 * map, builds or refreshes animators, then sweeps out stale ones. setViewport stores the expanded
 * bounds, zoom and clip flag that the removal and frame-rate decisions read later. The z-index
 * combines a route's position in routeIds, route selection and the selected vehicle key. When
 * quick filters are on and a shown route is selected, only markers of selected routes stay
 * visible.
 */
package ua.in.citybus.model;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.GoogleMap;
import app.util.AppPreferences;
import app.util.RouteCache;
import app.util.UiUtils;

import java.util.ArrayList;

import ua.in.citybus.CityBusApplication;

/**
 * Keeps an animated map marker for every shown vehicle.
 */
public class RouteMarkerManager {

    /**
     * Keyed by ArrivalTracker.getKey(). Each entry owns its map marker and animator until
     * release() is called.
     */
    private final LongSparseArray<VehicleMarkerAnimator> markers;
    private MarkerCache iconCache;

    /**
     * Ordered list of shown route ids. The order gives the color index in coloring mode 0 and a
     * small z-index priority.
     */
    private final ArrayList<Long> routeIds = new ArrayList<>();

    /**
     * True only when quick filters are on and a shown route is selected. While it is true, markers
     * of unselected routes are hidden.
     */
    private boolean hasFavorite;

    /**
     * Viewport already grown by expandBounds; null until setViewport runs. While null, isInBounds
     * treats every marker as in view, but syncArrivals passes them as not visible.
     */
    private LatLngBounds visibleBounds;

    /**
     * 0 means no vehicle is selected. The selected key is never removed by shouldRemove and gets
     * the largest z-index boost.
     */
    private long selectedId = 0; // Z-Order

    /**
     * Last zoom from setViewport, passed to each animator's frame-interval estimate.
     */
    private float zoom;
    /**
     * Recomputed from zoom in setViewport. When on, a marker of a route no longer shown survives
     * if it is in view and not pending.
     */
    private boolean clipEnabled = false;

    public RouteMarkerManager() {
        markers = new LongSparseArray<>();
    }

    /**
     * markers.put replaces any entry with the same key without releasing it, so callers release
     * the old animator first, as syncArrivals does.
     */
    private VehicleMarkerAnimator createMarker(ArrivalTracker info, GoogleMap map) {
        VehicleMarkerAnimator vehicleAnimation = new VehicleMarkerAnimator(info);

        Route route = info.getRoute();
        Bitmap icon = getIconCache().getMarkerBitmap(route.getId(), info.isAccurate(), info.isRealtime());

        Marker marker = map.addMarker(new MarkerOptions()
            .rotation(AppPreferences.isSmoothAnimationEnabled() ? 1e-09F : 0f)
            .position(info.getPosition())
            .icon(BitmapDescriptorFactory.fromBitmap(icon))
            .anchor(0.5F, 0.5F)
            .zIndex(computeZIndex(info))
        );

        // The tag lets code that holds only the Marker reach its ArrivalTracker.
        marker.setTag(info);

        vehicleAnimation.attachMarker(marker);
        // Same visibility rule as refreshIcons and refreshFavorites: with no favorite shown every
        // marker is visible, otherwise only those of selected routes.
        vehicleAnimation.setVisible(!hasFavorite || route.isSelected());
        vehicleAnimation.setIcon(icon);

        markers.put(info.getKey(), vehicleAnimation);

        return vehicleAnimation;
    }

    /**
     * Returns false whenever quick filters are off, whatever is selected. Ids missing from the
     * route cache are skipped.
     */
    private boolean containsFavorite(ArrayList<Long> routeIds) {
        if (AppPreferences.isQuickFiltersEnabled()) {
            RouteCache routeCache = CityBusApplication.getInstance().getCityRouteRepository();
            for (Long id : routeIds) {
                Route route = routeCache.getRoute(id);
                if (route != null && route.isSelected()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Example: routeIds [7, 9, 12] and a selected route 9 that is not the selected vehicle give
     * score 1, then (3 - 1) * 0.0001 + 1 + 0.4 = 1.4002. Routes absent from the list get 1 +
     * weight. The 0.0001 step stays below the 0.4 and 0.5 boosts while the list holds fewer than
     * 4000 routes.
     */
    private float computeZIndex(ArrivalTracker info) {
        Route route = info.getRoute();

        float weight = 0f;
        int score = routeIds.indexOf(route.getId());

        weight += route.isSelected() ? 0.4f : 0f;
        weight += info.getKey() == selectedId ? 0.5f : 0f;

        return (score >= 0 ? routeIds.size() - score : 0) * 0.0001f + 1f + weight;
    }

    /**
     * Adds a quarter of the span on each side. Example: a latitude span of 0.04 gets 0.01 more to
     * the north and to the south, 0.06 in total; longitude grows the same way.
     */
    public static LatLngBounds expandBounds(LatLngBounds bounds) {
        double latMarginDegrees = bounds.northeast.latitude - bounds.southwest.latitude;
        double latMargin = latMarginDegrees * 0.25;

        double lngMarginDegrees = bounds.northeast.longitude - bounds.southwest.longitude;
        double lngMargin = lngMarginDegrees * 0.25;

        LatLngBounds sortedBounds = bounds.including(
            new LatLng(bounds.northeast.latitude + latMargin, bounds.northeast.longitude + lngMargin)
        ).including(
            new LatLng(bounds.southwest.latitude - latMargin, bounds.southwest.longitude - lngMargin)
        );

        return sortedBounds;
    }

    /**
     * Created lazily on first use and then shared by icon lookups, color indexes and evictions.
     */
    private MarkerCache getIconCache() {
        if (iconCache == null) {
            iconCache = new MarkerCache();
        }
        return iconCache;
    }

    // the selected marker always stays;
    // a marker of a route that is no longer shown goes, unless clipping is on and it is in view and not pending;
    // in a passive pass a marker goes when its last data is too old
    static boolean shouldRemove(ArrivalTracker info,
                                ArrayList<Long> routeIds, boolean clipEnabled, boolean isVisible,
                                long selectedId, boolean passive, int thresholdMs) {

        if (info.getKey() == selectedId) {
            return false;
        }

        // The age check uses server time against the tracker's deadline. Example: with thresholdMs
        // 60000, a deadline 61 s old is removed only when passive is true.
        boolean removeByRoute = !routeIds.contains(info.getRoute().getId());
        boolean keepByVisibility = clipEnabled && isVisible && !info.isPending();
        boolean removeByAge = (UiUtils.currentServerTime() - info.getDeadline()) > thresholdMs;

        return ((removeByRoute && !keepByVisibility) || (passive && removeByAge));
    }

    /**
     * Recomputes hasFavorite and then, for each marker, its icon, visibility and z-index. It runs
     * after routeIds is replaced, so the z-index uses the new order.
     */
    private void refreshIcons() {
        hasFavorite = containsFavorite(routeIds);

        for (int c = 0; c < markers.size(); c++) {
            VehicleMarkerAnimator marker = markers.valueAt(c);
            ArrivalTracker info = marker.getInfo();
            Route route = info.getRoute();

            marker.setIcon(
                getIconCache().getMarkerBitmap(route.getId(), info.isAccurate(), info.isRealtime())
            );

            marker.setVisible(!hasFavorite || route.isSelected());

            Marker m = marker.getMarker();
            if (m != null) {
                m.setZIndex(computeZIndex(info));
            }
        }
    }

    /**
     * Runs before this.routeIds is overwritten, so the second loop compares the new ids against
     * the previous list.
     */
    private void updateRouteColors(ArrayList<Long> routeIds) {

        int coloringMode = AppPreferences.getMarkerColoringScheme();
        RouteCache routes = CityBusApplication.getInstance().getCityRouteRepository();
        MarkerCache cache = getIconCache();

        for (int i = 0; i < routeIds.size(); i++) {
            Long id = routeIds.get(i);
            Route route = routes.getRoute(id);

            if (route != null) {
                // use assigned route cached index or increment the ordered list
                int color = (coloringMode == 0) ? i : route.getDefaultColorIndex();
                if (route.getPermanentColorIndex() > -1) {
                    color = route.getPermanentColorIndex();
                }
                // add mod truncation to limit to 12 unique colors
                color %= 12;
                // The icon factory turns the index into a color value. The route stores both, and
                // the cache index is updated so later marker bitmaps use it.
                int id2 = cache.getIconFactory().getColor(color);
                // overwrite the route color
                route.setColor(id2, color);

                cache.updateIndex(id, color);
            }
        }

        // clean and reset old routes
        for (int i = 0; i < this.routeIds.size(); i++) {
            // Routes dropped from the list lose their cached icons, get the color for index -1 and
            // are deselected.
            Long id = this.routeIds.get(i);
            if (!routeIds.contains(id)) {
                cache.evict(id);

                Route route = routes.getRoute(id);
                if (route != null) {
                    int color = cache.getIconFactory().getColor(-1);
                    route.setColor(color, -1);
                    route.setSelected(false);
                }
            }
        }
    }

    /**
     * Entries stay in the array with their marker cleared, and rebuildMarkers later attaches new
     * markers to these same animators.
     */
    public void clearMarkers() {
        for (int i = 0; i < markers.size(); i++) {
            markers.valueAt(i).release();
        }
    }

    /**
     * Example: three markers on route 5 and one on route 8 give {5: 3, 8: 1}. Routes without
     * markers are absent, not zero.
     */
    public LongSparseArray<Integer> countByRoute() {
        LongSparseArray<Integer> counts = new LongSparseArray<>();
        for (int i = 0; i < markers.size(); i++) {
            long routeId = markers.valueAt(i).getInfo().getRoute().getId();
            Integer current = counts.get(routeId);
            counts.put(routeId, current != null ? current + 1 : 1);
        }
        return counts;
    }

    public void onMapBearingChanged(float bearing) {
        // Icons are redrawn only when the whole-degree bearing changes, so small rotations cost
        // nothing.
        if (VehicleMarkerAnimator.updateMapBearing(bearing)) {
            for (int i = 0; i < markers.size(); i++) {
                markers.valueAt(i).redrawIcon();
            }
        }
    }

    public void setRoutes(ArrayList<Long> routeIds) {
        // assigns route properties
        updateRouteColors(routeIds);
        this.routeIds.clear();
        this.routeIds.addAll(routeIds);
        removeStale(false);
        refreshIcons();
    }

    /**
     * passive does not change removal here, since shouldRemove always gets true and so the age
     * rule always applies. It only forces a full update of markers that are not rebuilt.
     */
    public void syncArrivals(ArrayMap<Long, ArrivalTracker> arrivals, GoogleMap map, boolean passive) {
        int thresholdMs = AppPreferences.getTimeFilterThresholdMs();

        for (int c = 0; c < arrivals.size(); c++) {
            ArrivalTracker info = arrivals.valueAt(c);

            VehicleMarkerAnimator existing = markers.get(info.getKey());

            // A marker counts as visible only when bounds are known and contain the reported
            // position, not the animated one.
            if (shouldRemove(info, routeIds, clipEnabled, visibleBounds != null && visibleBounds.contains(info.getPosition()), selectedId, true, thresholdMs)) {
                if (existing != null) {
                    existing.release();
                    markers.remove(info.getKey());
                }
                continue;
            }
            // rebuild when the info object changed or is locked
            boolean newData = existing == null || existing.getInfo() != info || info.isLocked();

            if (newData) {
                if (existing != null) {
                    existing.release(); // delete existing animator/marker first
                }
                existing = createMarker(info, map);
                // The lock is cleared after the rebuild so the next pass updates the marker in
                // place.
                info.setLocked(false);
            }

            // Rebuilt markers always receive update(true), which restarts their motion from the
            // new data.
            existing.update(newData || passive);
        }

        // Sweeps every marker, including keys missing from arrivals, applying the route rule and
        // the age rule.
        removeStale(true);
    }

    /**
     * null info clears the selection by using key 0. selectedId is set before either z-index is
     * recomputed, so the 0.5 boost moves from the old marker to the new one.
     */
    public void setSelected(ArrivalTracker info, GoogleMap map) {
        long newKey;
        VehicleMarkerAnimator existing;
        VehicleMarkerAnimator prevAnim;
        newKey = info == null ? 0 : info.getKey();
        long prevKey = selectedId;
        this.selectedId = newKey;

        // update last marker Z-order and rotation
        if (prevKey != 0 && prevKey != newKey) {
            prevAnim = markers.get(prevKey);
            if (prevAnim != null && prevAnim.getMarker() != null) {
                // The previous marker loses its heading-based icon and falls back to its normal
                // z-index.
                prevAnim.rotate = false;
                prevAnim.getMarker().setZIndex(computeZIndex(prevAnim.getInfo()));
                prevAnim.redrawIcon();    // remove orientation based transformation
            }
        }

        // add selected marker while it is running and out of bounds
        if (newKey != 0) {
            existing = markers.get(newKey);

            // The selected vehicle gets a marker even if a sync left it without one. With a null
            // map none is created, and only selectedId changes.
            if (existing == null && map != null) {
                existing = this.createMarker(info, map);
                existing.update(true);
            }
            if (existing != null && existing.getMarker() != null) {
                existing.rotate = true;
                existing.redrawIcon(); // (re)draw orientation based transformation
                existing.getMarker().setZIndex(computeZIndex(info));
            }
        }
    }

    /**
     * Adds a fresh marker to the given map for every animator and removes the old one afterwards.
     * It also serves animators left without a marker by clearMarkers.
     */
    public synchronized void rebuildMarkers(GoogleMap map) {
        for (int c = 0; c < markers.size(); c++) {
            VehicleMarkerAnimator vehicleAnimation = markers.valueAt(c);
            ArrivalTracker info = vehicleAnimation.getInfo();

            Bitmap icon = getIconCache().getMarkerBitmap(info.getRoute().getId(), info.isAccurate(), info.isRealtime());

            Marker marker = map.addMarker(new MarkerOptions()
                .rotation(AppPreferences.isSmoothAnimationEnabled() ? 1e-09F : 0f)
                .position(info.getPosition())
                .icon(BitmapDescriptorFactory.fromBitmap(icon))
                .anchor(0.5F, 0.5F)
                .zIndex(computeZIndex(info))
            );

            marker.setTag(info);

            if (vehicleAnimation.getMarker() != null) {
                vehicleAnimation.getMarker().remove();
            }

            vehicleAnimation.attachMarker(marker);
            vehicleAnimation.setVisible(!hasFavorite || info.getRoute().isSelected());
            vehicleAnimation.setIcon(icon);
        }
    }

    public boolean isClipEnabled() {
        return clipEnabled;
    }

    /**
     * removeAt(c--) keeps the loop index on the element that moved into the freed slot. Markers
     * that stay get a new frame interval for their view state and zoom.
     */
    public void removeStale(boolean passive) {
        int thresholdMs = AppPreferences.getTimeFilterThresholdMs();

        // cleanup from old info not present in current collection
        for (int c = 0; c < markers.size(); c++) {
            VehicleMarkerAnimator currAnim = markers.valueAt(c);
            boolean inView = currAnim.isInBounds(visibleBounds);

            ArrivalTracker currInfo = currAnim.getInfo();

            if (shouldRemove(currInfo, routeIds, clipEnabled, inView, selectedId, passive, thresholdMs)) {
                currAnim.release();
                markers.removeAt(c--);
            } else {
                currAnim.updateFrameInterval(inView, zoom);
            }
        }
    }

    /**
     * Only stores the state. Markers are pruned by the next removeStale or syncArrivals.
     */
    public void setViewport(LatLngBounds bounds, float zoom) {
        // cull within an expanded view
        visibleBounds = expandBounds(bounds);
        this.zoom = zoom;
        // enable clipping depending on the zoom level
        clipEnabled = AppPreferences.isAboveTrackingThreshold(zoom);
    }

    /**
     * Changes visibility only, not icons or z-index.
     */
    public void refreshFavorites() {
        // hide markers out of the favorite routes
        hasFavorite = containsFavorite(routeIds);
        for (int c = 0; c < markers.size(); c++) {
            VehicleMarkerAnimator marker = markers.valueAt(c);
            Route route = marker.getInfo().getRoute();
            marker.setVisible(!hasFavorite || route.isSelected());
        }
    }

    /**
     * Only the z-index is refreshed, for markers whose route equals the given one according to
     * Route.equals.
     */
    public void refreshRoute(Route route) {
        for (int c = 0; c < markers.size(); c++) {
            VehicleMarkerAnimator marker = markers.valueAt(c);
            ArrivalTracker info = marker.getInfo();
            if (route.equals(info.getRoute())) {
                Marker m = marker.getMarker();
                if (m != null) {
                    m.setZIndex(computeZIndex(info));
                }
            }
        }
    }

}
