/*
 * Keeps a route list panel and the drawing of routes on a GoogleMap in step with the view model.
 * The constructor wires the list adapter, the bottom-panel buttons and the LiveData observers.
 * Route ID lists, selections, manual toggles and tracked arrivals then arrive through those
 * observers and through list clicks. Drawn polylines and stop markers are cached per route id and
 * are only hidden here, never removed, so showing a route again reuses them and only recolors them
 * when the route color changed. showRoute draws nothing until onMapReady stores the map, and
 * onMapReady then draws the routes that are already selected.
 */
package app.arrivals;

import res.DimenIds;
import res.DrawableRes;
import res.IdRes;
import res.StringRes;

import app.ui.ViewBundles;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.location.LocationServices;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppPreferences;
import app.util.DialogQueue;
import app.util.MarkerIconFactory;
import app.util.RouteCache;
import app.util.UiUtils;
import app.util.ViewEventListener;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;

import androidx.collection.LongSparseArray;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.ArrivalTracker;
import ua.in.citybus.model.Route;
import ua.in.citybus.model.RouteMarkerManager;
import ua.in.citybus.model.Stop;
import ua.in.citybus.model.StopTiming;

/**
 * Controls the route list panel of the map screen and draws the selected
 * routes with their stops on the map.
 */
public class RoutePanel implements View.OnClickListener {

    private final View rootView;
    private final TrackingMapFragment screen;
    private final TrackingViewModel viewModel;

    /**
     * Polylines already added to the map, keyed by route id; they are made visible or hidden but
     * kept for reuse.
     */
    private final LongSparseArray<Polyline> polylines = new LongSparseArray<Polyline>();
    /**
     * Stop markers created for each route id, so later showings of the route reuse them instead of
     * adding new ones.
     */
    private final LongSparseArray<List<Marker>> stopMarkersByRoute = new LongSparseArray<List<Marker>>();
    /**
     * Color each route had when it was last drawn; showRoute compares it with the current color to
     * decide whether icons and polylines need recoloring.
     */
    private final LongSparseArray<Integer> routeColors = new LongSparseArray<Integer>();
    /**
     * Current list of route ids shown in the panel; the adapter is given the same list, and list
     * click positions index into it.
     */
    private ArrayList<Long> routeIds = new ArrayList<Long>();
    /**
     * Route id of the tracked arrival whose drawing is raised above the others; 0 means none.
     */
    private long selectedRouteId = 0;

    /**
     * Null until onMapReady; showRoute and onClick return early while it is null.
     */
    private GoogleMap map;

    private final RouteIdListAdapter adapter;

    /**
     * When true, each stop marker gets its own icon pointing along the stop's bearing instead of
     * one shared icon per route.
     */
    private final boolean legacyIcons;
    /**
     * Stop size from preferences, passed unscaled to UiUtils.createMarkerIcon.
     */
    private final int iconSize;
    /**
     * Stop size converted to pixels with the display density, used for the bearing icons; for
     * example a size of 24 at density 2.0 gives 48 px.
     */
    private final int iconSizePx;
    /**
     * The drawable is mutated when loaded, so recoloring its background layer for each route does
     * not change other users of the same resource.
     */
    private final LayerDrawable iconDrawable;
    /**
     * Background layer of iconDrawable; its color is set to the route color just before each icon
     * is rendered.
     */
    private final GradientDrawable iconBackground;

    private View contentView;

    // ==================== Constructor / Views ====================

    @SuppressLint("ResourceType")
    RoutePanel(TrackingMapFragment screen, TrackingViewModel viewModel,
               View rootView, RecyclerView listView) {
        this.rootView = rootView;
        this.screen = screen;
        this.viewModel = viewModel;

        View bottomPanel = rootView.findViewById(IdRes.bottomPanel);
        ViewGroup layoutMap = rootView.findViewById(IdRes.layoutMap);

        // Read once here, so a changed preference only applies to panels built afterwards.
        legacyIcons = AppPreferences.isShowStopsHeading();

        iconSize = AppPreferences.getStopSize();
        iconSizePx = (int) (iconSize * screen.getResources().getDisplayMetrics().density);
        iconDrawable = (LayerDrawable) AppCompatResources.getDrawable(
                screen.getContext(), DrawableRes.stopIcon).mutate();
        iconBackground = (GradientDrawable) iconDrawable.findDrawableByLayerId(IdRes.stopIconBackground);

        adapter = new RouteIdListAdapter(routeIds, new ViewEventListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Clicks may arrive for positions no longer in the list
                if (position >= routeIds.size()) return;
                final RouteCache routeCache = CityBusApplication.getInstance().getCityRouteRepository();
                Route route = routeCache.getRoute(routeIds.get(position));
                if (route == null) return;

                RouteMarkerManager layer = screen.getMapLayer();
                // A selected route is hidden; an unselected one is drawn, and in single-path mode
                // every other selected route in the list is first deselected, redrawn in the list
                // and hidden.
                if (route.isSelected()) {
                    deselectRoute(route.getId());
                } else {
                    if (!AppPreferences.isMultiplePathsEnabled()) {
                        // The clicked route is still unselected during this loop, because its flag
                        // is flipped only after showRoute, so the loop never hides it.
                        for (int i = 0; i < routeIds.size(); i++) {
                            Route prev = routeCache.getRoute(
                                    routeIds.get(i));
                            if (prev == null) continue;
                            if (prev.isSelected()) {
                                prev.toggleSelected();
                                adapter.notifyItemChanged(i);
                                layer.refreshRoute(prev);
                                deselectRoute(prev.getId());
                            }
                        }
                    }
                    showRoute(route, AppPreferences.isZoomToFit());
                }
                // The flag is flipped after the map work in both branches, so it ends up opposite
                // to the state the branch was chosen on.
                route.toggleSelected();
                adapter.notifyItemChanged(position);
                layer.refreshRoute(route);
                // With quick filters on, the map layer's favorites view depends on which routes
                // are selected, so it is refreshed after every change.
                if (AppPreferences.isQuickFiltersEnabled()) {
                    layer.refreshFavorites();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
                if (position >= routeIds.size()) return;
                // The dialog receives the clicked view's bundle plus the route id and a flag to
                // show a neutral button, and is handed to the dialog queue.
                Bundle bundle = ViewBundles.fromView(view);
                bundle.putLong("route_id", routeIds.get(position));
                bundle.putBoolean("show_neutral_button", true);
                DialogQueue.getInstance().showDialogIfIdle(70, bundle);
            }
        });
        listView.setAdapter(adapter);

        // --- Favorites filter and Routes dialog buttons ---
        View btnFavorites = bottomPanel.findViewById(IdRes.btnFavorites);
        // Button state and the screen's filter flag both start from the stored preference, so they
        // match before the first click.
        btnFavorites.setSelected(AppPreferences.isQuickFiltersEnabled());
        screen.setFilterEnabled(AppPreferences.isQuickFiltersEnabled());
        btnFavorites.setOnClickListener(v -> {
            onFilterClick(btnFavorites, v);
        });
        // A long press clears the whole selection; onClearSelection returns true so the press is
        // consumed.
        btnFavorites.setOnLongClickListener(v -> onClearSelection(v));

        View btnRoutes = bottomPanel.findViewById(IdRes.btnRoutes);
        btnRoutes.setOnClickListener(v ->
                DialogQueue.getInstance().showDialogIfIdle(
                        40, ViewBundles.fromView(v)));
        // Returns true so the long press does not also fire the normal click.
        btnRoutes.setOnLongClickListener(v -> {
            DialogQueue.getInstance().showDialogIfIdle(
                    20, ViewBundles.fromView(v));
            return true;
        });

        // --- Padding: symmetric around recycler content ---
        int listPadding = (int) (listView.getPaddingLeft() +
                screen.getResources().getDimension(DimenIds.listPadding));
        if (listView.getPaddingBottom() != listPadding) {
            listView.setPadding(listView.getPaddingLeft(), listPadding,
                    listView.getPaddingRight(), listPadding);
        }

        // Both button rows get the list's left padding on their outer edges and none on the edge
        // facing the list.
        LinearLayout top = (LinearLayout) btnFavorites.getParent();
        if (top.getPaddingBottom() != listView.getPaddingLeft()) {
            top.setPadding(listView.getPaddingLeft(), listView.getPaddingLeft(),
                    listView.getPaddingLeft(), 0);
        }

        LinearLayout bottom = (LinearLayout) btnRoutes.getParent();
        if (bottom.getPaddingBottom() != listView.getPaddingLeft()) {
            bottom.setPadding(listView.getPaddingLeft(), 0,
                    listView.getPaddingLeft(), listView.getPaddingLeft());
        }

        // --- Observe route IDs ---
        viewModel.routeIds.observe(screen.getViewLifecycleOwner(), this::onRoutesLoaded);

        // --- Observe vehicle counts ---
        if (AppPreferences.isShowVehiclesCount()) {
            // The observer is only registered if the preference is on when the panel is built;
            // otherwise counts are never applied.
            viewModel.vehicleCounts.observe(screen.getViewLifecycleOwner(), this::applyRouteValues);
        }

        // --- Slide animation ---
        Resources resources = screen.getResources();
        // Distance in pixels the panel slides out by: the panel width plus its offset; the map
        // container moves by the same amount the other way.
        final float swipeAmount = resources.getDimension(DimenIds.panelWidth) + resources.getDimension(DimenIds.panelOffset);
        viewModel.panelShown.observe(screen.getViewLifecycleOwner(), (Boolean shown) ->
                animatePanels(swipeAmount, bottomPanel, layoutMap, shown));
        // When the panel starts hidden, views are placed at the hidden offset directly rather than
        // through an animation.
        if (!viewModel.panelShown.getValue()) {
            // Panel starts hidden: snap views to the hidden position
            bottomPanel.setTranslationX(swipeAmount);
            layoutMap.setTranslationX(-swipeAmount);
            if (contentView != null) contentView.setTranslationX(-swipeAmount);
        }

        // --- Locate button ---
        ImageView btnLocate = bottomPanel.findViewById(IdRes.btnLocate);
        // The locate icon follows the view model's locationActive value each time it changes.
        viewModel.locationActive.observe(screen.getViewLifecycleOwner(), (Boolean active) ->
                btnLocate.setImageResource(active
                        ? DrawableRes.locateActive : DrawableRes.locateInactive));

        btnLocate.setOnClickListener(this);
        // Long press looks up the nearest stop instead of the current position.
        btnLocate.setOnLongClickListener(v -> findNearestStop(v));

        // --- Zoom buttons ---
        LinearLayout zoomControls = bottomPanel.findViewById(IdRes.zoomControls);
        View btnZoomIn = zoomControls.findViewById(IdRes.btnZoomIn);
        View btnZoomOut = zoomControls.findViewById(IdRes.btnZoomOut);
        btnZoomIn.setOnClickListener(this);
        btnZoomOut.setOnClickListener(this);

        // --- Observe selected route ---
        viewModel.selectedTracker.observe(screen.getViewLifecycleOwner(), this::onSelectedRouteChanged);

        // Show or hide a manually toggled route
        viewModel.toggledRouteId.observe(screen.getViewLifecycleOwner(), this::onRouteToggled);

    }

    // ==================== Dispatchers ====================

    private void applyRouteValues(LongSparseArray<Integer> routeCounts) {
        Activity activity = screen.getActivity();
        // Skipped while the activity is gone or closing, so the adapter is not updated for a
        // screen being torn down.
        if (activity == null || activity.isFinishing()) return;

        ArrayList<Long> ids = viewModel.routeIds.getValue();
        RouteCache routeCache = CityBusApplication.getInstance().getCityRouteRepository();

        for (int i = 0; i < ids.size(); i++) {
            Long routeId = ids.get(i);
            Route route = routeCache.getRoute(routeId);
            if (route == null) continue;
            // Routes missing from the counts default to 0, so a route whose vehicles all
            // disappeared is reset to zero rather than keeping its old count.
            Integer count = routeCounts.get(routeId, 0);
            // Only rows whose count actually changed are redrawn.
            if (route.getCount() != count) {
                route.setCount(count);
                adapter.notifyItemChanged(i);
            }
        }
    }

    private void animatePanels(float swipeAmount, View bottomPanel, ViewGroup layoutMap,
                                      Boolean shown) {
        // A duration of 0 makes the move instant when the view model asks to skip animations.
        int effectTime = viewModel.skipAnimations ? 0 : 300;
        // Shown means no offset; hidden moves the panel right by swipeAmount and the map and
        // content views left by the same amount.
        float panelTranslation = shown ? 0f : swipeAmount;

        bottomPanel.animate().setDuration(effectTime).translationX(panelTranslation);
        layoutMap.animate().setDuration(effectTime).translationX(-panelTranslation);
        if (contentView != null) {
            contentView.animate().setDuration(effectTime).translationX(-panelTranslation);
        }

        Activity activity = screen.getActivity();
        // The status bar switches to light mode while the panel is hidden, but not during a
        // configuration change or while finishing.
        if (activity != null && !activity.isChangingConfigurations() && !activity.isFinishing()) {
            UiUtils.setLightStatusBar(activity.getWindow(), !shown);
        }
    }

    private void onLocationResult(FragmentActivity activity, Task task) {
        // Needs both a successful task and a non-null location; either failure shows the
        // unavailable toast and asks for location to be enabled.
        if (task.isSuccessful() && task.getResult() != null) {
            Location location = (Location) task.getResult();
            LatLng myLoc = new LatLng(location.getLatitude(), location.getLongitude());
            Stop stop = CityBusApplication.getDatabase().findNearestStop(myLoc);
            if (stop != null) {
                // The found stop is published to the view model; the camera only moves to it if
                // the map is already ready.
                viewModel.nearestStop.setValue(stop);
                if (map != null)
                    map.animateCamera(CameraUpdateFactory.newLatLng(stop.getPosition()));
            } else {
                // Success with no stop found shows a separate toast and leaves the camera where it
                // is.
                UiUtils.showCenteredToast(activity,
                        screen.getString(StringRes.noStopsNearby),
                        0);
            }
        } else {
            UiUtils.showCenteredToast(activity,
                    screen.getString(StringRes.locationUnavailable),
                    0);
            UiUtils.ensureLocationEnabled(activity);
        }
    }

    private boolean findNearestStop(View view) {
        FragmentActivity activity = screen.getActivity();
        // Returning false here leaves the long press unconsumed, so the normal click handling can
        // still run.
        if (activity == null) return false;

        // Permission is requested only when neither fine nor coarse location is granted; either
        // one is enough to ask for the last known location.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            UiUtils.requestLocationPermission(activity);
        } else {
            // The listener is tied to the activity, so its result is delivered for the activity's
            // lifecycle.
            LocationServices.getFusedLocationProviderClient(activity).getLastLocation().addOnCompleteListener(activity, task -> onLocationResult(activity, task));
        }
        return true;
    }

    /**
     * Shows a route's polyline and, when enabled, its stop markers on the map.
     * When {@code moveCamera} is true, fits the camera to the whole route.
     */
    private void showRoute(Route route, boolean moveCamera) {
        // Without a map nothing is drawn; onMapReady later draws routes that are already selected.
        if (map == null) return;

        long id = route.getId();
        Integer oldColor = routeColors.get(id);
        // The first showing of a route counts as a color change, because no color was stored yet.
        boolean colorChanged = oldColor == null || oldColor != route.getColor();
        routeColors.put(id, route.getColor());

        // --- Polyline: update color or create new ---
        Polyline polyline = polylines.get(id);
        // A cached polyline is shown again and only recolored when needed; otherwise a new one is
        // added from the route's own options and cached.
        if (polyline != null) {
            if (colorChanged) polyline.setColor(route.getColor());
            polyline.setVisible(true);
        } else {
            polyline = map.addPolyline(route.getPolylineOptions());
            polylines.put(id, polyline);
        }

        // Fit the camera to the route
        if (moveCamera) {
            // Camera fitting uses the polyline's points, so it covers the whole drawn path.
            CameraUpdate camera = buildBoundsUpdate(polyline.getPoints());
            map.animateCamera(camera);
        }

        // --- Stop markers ---
        if (!viewModel.showStops) return;

        // Retrieve cached markers (if any)
        List<Marker> existingMarkers = stopMarkersByRoute.get(id);

        // Markers are rebuilt when none exist yet, or when the color changed in legacy mode,
        // because those icons bake the color into a separate bitmap for each bearing.
        if (existingMarkers == null || (colorChanged && legacyIcons)) {
            // Create new stop markers — load stops by ID
            ArrayList<Long> routeStopIds = new ArrayList<Long>();
            // Forward stops come before backward ones; a stop in both directions appears twice in
            // the id list.
            routeStopIds.addAll(route.getStopIds(Route.DIRECTION_FORWARD));
            routeStopIds.addAll(route.getStopIds(Route.DIRECTION_BACKWARD));

            List<Stop> stops = CityBusApplication.getDatabase().getStopsByIds(routeStopIds);

            // Sets the route color on the shared drawable before any icon is rendered from it.
            iconBackground.setColor(route.getColor());
            BitmapDescriptor iconBmp = null;

            // In non-legacy mode one icon is rendered once and shared by every marker of the
            // route.
            if (!legacyIcons) {
                iconBmp = UiUtils.createMarkerIcon(iconDrawable, iconSize, iconSize);
            }
            List<Marker> markers = new ArrayList<Marker>(stops.size());
            for (Stop stop : stops) {
                if (legacyIcons) {
                    // Stops without their own direction take it from the route timings
                    float bearing = stop.getDir();
                    // Bearings outside 0 to under 360 count as unknown; the forward timing is
                    // tried first, then the backward one, and its stop weight is used as the
                    // bearing.
                    if (bearing < 0 || bearing >= 360) {
                        StopTiming st = (StopTiming) route.getStops().getForwardTimes()
                                .get(stop.getId());
                        if (st == null) {
                            st = (StopTiming) route.getStops().getBackwardTimes()
                                    .get(stop.getId());
                        }
                        if (st != null) {
                            bearing = st.getStopWeight();
                        }
                    }
                    // If the bearing is still unknown the plain icon is used, for example dir -1
                    // with no timing; a dir of -1 with a forward weight of 90 instead gives a
                    // pointer icon at 90 degrees.
                    if (bearing < 0 || bearing >= 360) {
                        iconBmp = UiUtils.createMarkerIcon(iconDrawable, iconSize, iconSize);
                    } else {
                        iconBmp = createStopIcon(route.getColor(), (int) bearing);
                    }
                }
                // Flat markers anchored at their center with z-index 0.5, the same level as
                // unselected polylines; the tracked route is raised to 0.6 elsewhere.
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(stop.getPosition())
                        .zIndex(0.5f)
                        .anchor(0.5f, 0.5f)
                        .icon(iconBmp)
                        .flat(true));
                // The stop is kept as the marker tag so marker handlers can get the stop back from
                // the marker.
                marker.setTag(stop);
                markers.add(marker);
            }

            stopMarkersByRoute.put(id, markers);
        } else {
            // Update color on existing markers
            if (colorChanged) {
                // Reached only in non-legacy mode with a color change, so one newly rendered icon
                // replaces the icon on every cached marker.
                iconBackground.setColor(route.getColor());
                BitmapDescriptor iconBmp = UiUtils.createMarkerIcon(
                        iconDrawable, iconSize, iconSize);
                for (Marker m : existingMarkers) {
                    m.setVisible(true);
                    m.setIcon(iconBmp);
                }
            } else {
                for (Marker m : existingMarkers) {
                    m.setVisible(true);
                }
            }
        }
    }

    // ==================== Map Presentation ====================

    /**
     * Builds a camera update that fits the given points into the screen,
     * padded by a tenth of the screen width.
     */
    private CameraUpdate buildBoundsUpdate(List<LatLng> points) {
        // The bounds cover all given points; LatLngBounds.Builder.build throws if no point was
        // included, so the list must not be empty.
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        for (int j = 0; j < points.size(); j++) {
            boundsBuilder.include(points.get(j));
        }
        LatLngBounds bounds = boundsBuilder.build();
        DisplayMetrics metrics = screen.getResources().getDisplayMetrics();
        // Padding is a tenth of the screen width, for example 108 px on a 1080 px wide screen.
        int padding = metrics.widthPixels / 10;
        // The full screen size is passed explicitly, so the update can be built before the map has
        // been laid out.
        return CameraUpdateFactory.newLatLngBounds(bounds,
                metrics.widthPixels, metrics.heightPixels, padding);
    }

    /**
     * Renders the stop icon and turns it into a marker icon
     * with the route color and the given bearing.
     */
    private BitmapDescriptor createStopIcon(int routeColor, int bearing) {
        // The bitmap uses the pixel size so the icon stays the same physical size on every screen
        // density.
        Bitmap bitmap = Bitmap.createBitmap(iconSizePx, iconSizePx, Bitmap.Config.ARGB_8888);
        // Bounds must be set before drawing, or the drawable has no area to paint into.
        iconDrawable.setBounds(0, 0, iconSizePx, iconSizePx);
        iconDrawable.draw(new Canvas(bitmap));
        // The rendered stop image is handed with the route color and bearing to MarkerIconFactory
        // to build the pointer bitmap used as the icon.
        return BitmapDescriptorFactory.fromBitmap(
                MarkerIconFactory.createPointerBitmap(bitmap, routeColor, bearing));
    }

    // ==================== State Reset ====================

    /**
     * Hides all route polylines and stop markers.
     */
    private void deselectAll() {
        // Only hides drawings, so the caches stay filled and showRoute can show them again without
        // adding new ones.
        for (int i = 0; i < polylines.size(); i++) {
            polylines.valueAt(i).setVisible(false);
        }
        for (int i = 0; i < stopMarkersByRoute.size(); i++) {
            for (Marker m : stopMarkersByRoute.valueAt(i)) {
                m.setVisible(false);
            }
        }
    }

    /**
     * Hides a route's polyline and stop markers.
     */
    private void deselectRoute(long routeId) {
        // Routes that were never drawn have no entries, so nothing happens for them.
        Polyline polyline = polylines.get(routeId);
        if (polyline != null) polyline.setVisible(false);
        List<Marker> markers = stopMarkersByRoute.get(routeId);
        if (markers != null) {
            for (Marker m : markers) {
                m.setVisible(false);
            }
        }
    }

    // ==================== Route Selection ====================

    private void onFilterClick(View view, View viewView) {
        // toggleQuickFilters returns the new state, which drives the button, the favorites refresh
        // and the screen's filter flag.
        boolean enabled = AppPreferences.toggleQuickFilters();
        view.setSelected(enabled);
        screen.getMapLayer().refreshFavorites();
        screen.setFilterEnabled(enabled);
    }

    /**
     * Deselects all routes and hides their polylines and stop markers.
     */
    private boolean onClearSelection(View v) {
        final RouteCache routeCache = CityBusApplication.getInstance().getCityRouteRepository();
        // Only routes in the current list have their flag cleared, but deselectAll then hides
        // every cached drawing, including routes outside the list.
        for (int i = 0; i < routeIds.size(); i++) {
            Route route = routeCache.getRoute(routeIds.get(i));
            if (route != null && route.isSelected()) {
                route.setSelected(false);
                adapter.notifyItemChanged(i);
            }
        }
        deselectAll();
        screen.getMapLayer().refreshFavorites();
        return true;
    }

    // ==================== Selected Route Tracking ====================

    /**
     * Moves the highlight from the previously selected route to the newly
     * selected one and clears or parks a manually toggled route that differs
     * from the selection.
     */
    private void onSelectedRouteChanged(ArrivalTracker tracker) {
        // No tracker maps to route id 0, which removes the highlight without adding a new one.
        long routeId = (tracker == null) ? 0 : tracker.getRoute().getId();

        // A differing toggled route is cleared if it is in the list,
        // otherwise parked as a negative id
        Long manualId = viewModel.toggledRouteId.getValue();
        // Example: with route 42 toggled and a tracker on route 7, the value becomes 0 if 42 is in
        // the list, or -42 otherwise, which onRouteToggled treats as hide.
        if (manualId > 0 && routeId != manualId) {
            viewModel.toggledRouteId.setValue(routeIds.contains(manualId) ? 0L : -manualId);
        }

        // Clear previous highlighting
        if (selectedRouteId > 0 && routeId != selectedRouteId) {
            Polyline poly = polylines.get(selectedRouteId);
            if (poly != null) poly.setZIndex(0.5f);
            List<Marker> prevMarkers = stopMarkersByRoute.get(selectedRouteId);
            if (prevMarkers != null) {
                for (Marker m : prevMarkers) m.setZIndex(0.5f);
            }
        }

        // Highlight the newly selected route
        if (routeId > 0 && routeId != selectedRouteId) {
            Polyline poly = polylines.get(routeId);
            if (poly != null) poly.setZIndex(0.6f);
            List<Marker> markers = stopMarkersByRoute.get(routeId);
            if (markers != null) {
                for (Marker m : markers) m.setZIndex(0.6f);
            }
        }
        // Stored before the map check, so the highlighted route is remembered even when nothing
        // could be drawn yet.
        selectedRouteId = routeId;

        if (tracker == null || map == null) return;

        // Routes that are not in the list are handed to the view model
        if (!viewModel.routeIds.getValue().contains(tracker.getRoute().getId())) {
            viewModel.trackerHelper.addToMap(tracker, map);
        }
    }

    // ==================== Route Toggle ====================

    private void onRouteToggled(Long result) {
        // 0 is the reset value, and it is also set here after hiding, so that update is ignored.
        if (result != 0) {
            long id = Math.abs(result);
            final RouteCache routeCache = CityBusApplication.getInstance().getCityRouteRepository();
            Route route = routeCache.getRoute(id);
            if (route != null) {
                // -1 when the route is not in the panel list; then no row needs redrawing.
                int pos = routeIds.indexOf(id);
                // A negative id always hides the route, a positive one toggles it
                boolean wasSelected = result < 0 || route.isSelected();
                route.setSelected(!wasSelected);
                if (wasSelected) {
                    deselectRoute(id);
                    // Hiding resets the toggle to 0, so a later positive value is seen as a new
                    // toggle.
                    viewModel.toggledRouteId.setValue((long) 0);
                } else {
                    showRoute(route, AppPreferences.isZoomToFit());
                }
                if (pos != -1) adapter.notifyItemChanged(pos);
                if (AppPreferences.isQuickFiltersEnabled()) {
                    screen.getMapLayer().refreshFavorites();
                }
            }
        }
    }

    // ==================== Route Loading ====================

    private void onRoutesLoaded(ArrayList<Long> ids) {
        // The new list replaces the old one both here and in the adapter, so click positions index
        // the same list the adapter shows.
        routeIds = ids;
        adapter.setRouteIds(routeIds);
        adapter.notifyDataSetChanged();
        // Routes from the previous list are hidden before the new list's selected routes are
        // drawn.
        deselectAll();
        // Show the selected routes; with multiple paths and auto-show enabled
        // every loaded route is selected first
        final RouteCache routeCache = CityBusApplication.getInstance().getCityRouteRepository();
        for (Long routeId : ids) {
            Route route = routeCache.getRoute(routeId);
            if (route != null) {
                // With multiple paths and auto-show both on, every loaded route is selected, so
                // all of them are drawn.
                if (AppPreferences.isMultiplePathsEnabled()
                        && AppPreferences.isPathsAutoShow()) {
                    route.setSelected(true);
                }
                if (route.isSelected()) {
                    // Loading never moves the camera, so loading a list of routes keeps the
                    // current view.
                    showRoute(route, false);
                }
            }
        }
    }

    // ==================== Map Ready ====================

    /**
     * Called when the map is ready. Stores the map reference and shows the
     * routes that were selected before the map loaded.
     */
    @SuppressLint("ResourceType")
    void onMapReady(GoogleMap map) {
        this.map = map;
        // The content view is looked up only once the map is ready; until then the slide animation
        // moves just the panel and the map container.
        if (rootView != null) contentView = rootView.findViewById(5);

        final RouteCache routeCache = CityBusApplication.getInstance().getCityRouteRepository();
        // Draws selected routes that showRoute skipped while the map was still null.
        for (int i = 0; i < routeIds.size(); i++) {
            Route route = routeCache.getRoute(routeIds.get(i));
            if (route != null && route.isSelected()) {
                showRoute(route, false);
            }
        }

        // Show the manually toggled route
        Long manualRoute = viewModel.toggledRouteId.getValue();
        // Only a positive toggled id is drawn; 0 and the negative hide marker are skipped.
        if (manualRoute > 0) {
            Route route = routeCache.getRoute(manualRoute);
            if (route != null)
                showRoute(route, false);
        }
    }

    // ==================== Map Interactions ====================

    @Override
    public void onClick(View v) {
        // Every button here needs the map, so clicks before onMapReady are ignored.
        if (map == null) return;
        int id = v.getId();
        if (id == IdRes.btnLocate) {
            FragmentActivity activity = screen.getActivity();
            if (activity != null) {
                // With neither location permission granted only a toast is shown; unlike the long
                // press, no permission request is made.
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_FINE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
                    UiUtils.showCenteredToast(activity,
                            activity.getString(StringRes.locationPermissionDenied),
                            1);
                } else {
                    UiUtils.locateCurrentPosition(activity, map);
                }
            }
        } else if (id == IdRes.btnZoomIn) {
            // Zoom steps are animated by one level in or out.
            map.animateCamera(CameraUpdateFactory.zoomIn());
        } else if (id == IdRes.btnZoomOut) {
            map.animateCamera(CameraUpdateFactory.zoomOut());
        }
    }
}
