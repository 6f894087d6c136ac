/*
 * Shows live vehicles, routes and stops on a Google map, and keeps the map, its markers and the
 * side panels in step with shared view models and EventBus events. onCreate takes the view models,
 * onCreateView builds the panels and requests the map, and onMapReady creates the markers, wires
 * the observers and builds a camera-rest stream. That stream refreshes stop markers and the route
 * viewport, then saves the camera and posts the bounds after one second of rest. Vehicle data
 * arrives through onBusesUpdate and is drawn by the RouteMarkerManager, while stop markers are
 * cached in two maps keyed by stop id. EventBus registration lasts from onStart to onStop, and
 * onDestroyView clears subscriptions and markers so the next view rebuilds them.
 */
package app.arrivals;

import res.BaseFragment;
import res.ColorRes;
import res.DimenIds;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.MapStyleIds;
import res.StringRes;

import androidx.appcompat.content.res.AppCompatResources;

import androidx.collection.ArrayMap;

import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;

import app.ui.ViewBundles;

import io.reactivex.disposables.CompositeDisposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import events.BoundsChangedEvent;
import events.BusesUpdateEvent;
import events.DbUpdateEvent;
import events.RoutesSelectedEvent;

import com.google.maps.android.SphericalUtil;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.snackbar.Snackbar;

import com.google.android.gms.common.GoogleApiAvailability;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import io.reactivex.android.schedulers.AndroidSchedulers;

import transitions.SlideTransition;

import app.util.AppPreferences;
import app.util.DialogQueue;
import app.util.MarkerIconFactory;
import app.util.RemoteConfig;
import app.util.UiUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.MainActivity;
import ua.in.citybus.materialshowcaseview.ShowcaseTutorial;
import ua.in.citybus.model.ArrivalTracker;
import ua.in.citybus.model.FavStop;
import ua.in.citybus.model.RouteMarkerManager;
import ua.in.citybus.model.Stop;
import ua.in.citybus.model.VehicleMarkerAnimator;
import ua.in.citybus.views.MapScaleView;

public class TrackingMapFragment extends BaseFragment implements OnMapReadyCallback {

    /**
     * Marker opacities: favorite stops draw at 0.2, ordinary stops at 0.1 and the selected-stop
     * marker at 0.9.
     */
    private static final float FAVORITES_ALPHA = 0.2f;
    private static final float NORMAL_ALPHA = 0.1f;
    private static final float SELECTED_ALPHA = 0.9f;

    /**
     * Registered in a field initializer, since the Activity Result API needs registration before
     * the fragment is created; the result goes to onPermissionsResult.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new RequestMultiplePermissions(),
            this::onPermissionsResult);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setExitTransition(new SlideTransition(false));
        setEnterTransition(new SlideTransition(true));
        // Marker animation mode and minimum frame interval are static settings, read from
        // preferences each time a fragment is created.
        VehicleMarkerAnimator.setMode(AppPreferences.getDrawMode());
        VehicleMarkerAnimator.setMinFrameInterval(AppPreferences.getAnimationFramerate());

        // Settings come from the activity-scoped ViewModel, shared with other fragments of that
        // activity. Tracking state is scoped to this fragment and, like any ViewModel, outlives
        // configuration changes.
        settingsViewModel = new ViewModelProvider(getActivity()).get(TrackingSettingsViewModel.class);
        trackingViewModel = new ViewModelProvider(this).get(TrackingViewModel.class);
        // The marker manager lives in the tracking ViewModel, so its route state carries over when
        // the view is rebuilt; onMapReady redraws it on the new map.
        mapLayer = trackingViewModel.mapLayer;
        // Read only here, so a change to the preference applies from the next fragment creation.
        showStopsHeading = AppPreferences.isShowStopsHeading();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        RemoteConfig.logScreen(getContext(), "tracking");
        View contentView = inflater.inflate(LayoutRes.fragmentTracking, container, false);

        // init buttons
        trackingButton = contentView.findViewById(IdRes.menuButton);
        trackingButton.setOnClickListener(this::openNavigation);
        contentView.findViewById(IdRes.infoButton).setOnClickListener(v ->
                DialogQueue.getInstance().showDialogIfIdle(60, ViewBundles.fromView(v))
        );

        busRecyclerView = contentView.findViewById(IdRes.routesList);

        trackingPanelView = contentView.findViewById(IdRes.trackingPanel);
        // Posted, so tracking is switched on from the UI thread's queue after inflation finishes,
        // not during it.
        trackingPanelView.post(this::enableTracking);

        nearbyPanelView = contentView.findViewById(IdRes.nearbyPanel);

        mapContainerView = contentView.findViewById(IdRes.mapContainer);

        scaleView = contentView.findViewById(IdRes.mapScale);

        // The presenters share trackingViewModel and bind to the views found above, so they must
        // be built after those lookups.
        busListPresenter = new RoutePanel(this, trackingViewModel, contentView, busRecyclerView);
        routeInfoPresenter = new RouteInfoPanel(this, trackingViewModel, trackingPanelView, scaleView);
        favoritesPresenter = new InfoBannerView(this, trackingViewModel, nearbyPanelView);

        mapControlsLayout = contentView.findViewById(IdRes.controlsLayout);

        stopListPresenter = new StopListPresenter(this, trackingViewModel, contentView, mapControlsLayout, trackingPanelView);

        View panelMap = contentView.findViewById(IdRes.followPanel);
        // Following a location shows the follow panel and marks the tracking panel as selected;
        // see setPanelVisible.
        trackingViewModel.followLocation.observe(getViewLifecycleOwner(), visible -> setPanelVisible(panelMap, visible));

        // Map setup starts last, so the view fields the map callbacks use are already assigned.
        initMapFragment();

        return contentView;
    }

    private void onPermissionsResult(Map<String, Boolean> result) {
        // Location updates start when either permission is granted, for example coarse only with
        // fine denied.
        if (result.containsValue(true)) {
            startLocationUpdates();
        }
    }

    private void initMapFragment() {
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(CityBusApplication.getInstance());
        // A non-zero code means Play services are not usable; the error dialog is shown with
        // request code 9001 and no map is requested.
        if (resultCode != 0) {
            GoogleApiAvailability.getInstance().getErrorDialog(getActivity(), resultCode, 9001).show();
        } else {
            FragmentManager fragmentManager = getChildFragmentManager();
            // Looking up the child fragment by tag reuses the one the fragment manager restored
            // after recreation, instead of adding a second map.
            SupportMapFragment mapFragment = (SupportMapFragment) fragmentManager.findFragmentByTag("tracking_map_fragment");
            if (mapFragment == null) {
                mapFragment = SupportMapFragment.newInstance();
                fragmentManager.beginTransaction()
                        .replace(IdRes.mapContainer, mapFragment, "tracking_map_fragment")
                        .commit();
            }
            // The map arrives asynchronously in onMapReady; until then googleMap is null, which
            // onBusesUpdate and toggleFavoriteMarker check for.
            mapFragment.getMapAsync(this);
        }
    }

    public RouteMarkerManager getMapLayer() {
        return mapLayer;
    }

    public TrackingViewModel getTrackingViewModel() {
        return trackingViewModel;
    }

    @Override
    public int getPageIndex() {
        return 1;
    }

    @Override
    public boolean onBackPressed() {
        // Back first clears a selected stop and consumes the press; with no stop selected, the
        // press passes on.
        if (trackingViewModel.selectedStop.getValue() != null) {
            trackingViewModel.selectedStop.setValue(null);
            return true;
        }
        return false;
    }

    /**
     * Sticky with priority 1: on registration in onStart, the last posted selection is delivered
     * again, so the routes are restored after each start.
     */
    @Subscribe(priority = 1, sticky = true)
    public void onRoutesSelectedChangedEvent(RoutesSelectedEvent event) {
        ArrayList<Long> routes = event.getRouteIds();

        mapLayer.setRoutes(routes);
        trackingViewModel.selectedRouteIds.setValue(routes);

        // Flag 7 follows an empty selection and flag 3 a selection of more than 30 routes; for
        // example, 31 routes sets it and 30 clears it.
        trackingViewModel.setFlag(7, routes.isEmpty());
        trackingViewModel.setFlag(3, routes.size() > 30);

        // Observers of refreshSignal are notified only after the routes and both flags are set.
        trackingViewModel.refreshSignal.renotify();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arrivals ViewModel is activity-scoped; its idle counter drives onIdleTimeout.
        busesViewModel = new ViewModelProvider(getActivity()).get(StopArrivalsViewModel.class);
        busesViewModel.idleTimeout.observe(getViewLifecycleOwner(), this::onIdleTimeout);

        View header = view.findViewById(IdRes.header);
        ViewCompat.setOnApplyWindowInsetsListener(header,
                new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                        // Top padding equals the system bar inset so the header clears the status
                        // bar; returning CONSUMED stops the insets from reaching child views.
                        v.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, 0);
                        return WindowInsetsCompat.CONSUMED;
                    }
                });
        ViewCompat.requestApplyInsets(view);
    }
    
    
    private void openNavigation(View v) {
        ((MainActivity) getActivity()).setDrawerOpen(true);
    }

    private void enableTracking() {
        trackingViewModel.trackingEnabled.setValue(true);
    }

    private void setPanelVisible(View view, Boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        
        // tracking panel
        trackingPanelView.setSelected(visible);
    }

    private void restartMainActivity(FragmentActivity activity, View view) {
        // Finishes the activity and starts a fresh MainActivity, with zero transitions on both
        // sides so no animation shows; offered after a database update.
        activity.finish();
        activity.overridePendingTransition(0, 0);
        startActivity(new Intent(activity.getApplicationContext(), MainActivity.class));
        activity.overridePendingTransition(0, 0);
    }

    @Override
    public void onDestroyView() {
        // Disposing the camera stream and the auto-focus timer first stops callbacks into the
        // views and markers torn down below.
        subscriptions.clear();
        // The auto-focus timer went with the subscriptions, so the next view starts it again.
        trackingViewModel.locationStarted.setValue(false);

        routeInfoPresenter.release();
        
        favoritesPresenter.unregister();

        // Route markers go through the manager, then the map is cleared and both stop caches
        // emptied, so the next onMapReady starts from empty maps.
        mapLayer.clearMarkers();
        
        if (googleMap != null) {
            googleMap.clear();
        }
        for (Marker marker : visibleMarkers.values()) {
            marker.remove();
        }
        visibleMarkers.clear();
        for (Marker marker : favoriteMarkers.values()) {
            marker.remove();
        }
        favoriteMarkers.clear();

        if (snackbar != null) snackbar.dismiss();

        super.onDestroyView();
    }

    private void onTimerTick(Long aLong) {
        // Runs every second while the auto-focus timer is active, centring the map on the device
        // position.
        UiUtils.locateCurrentPosition(getActivity(), googleMap);
    }

    private void setScaleVisible(GoogleMap googleMap, Boolean visible) {
        // INVISIBLE rather than GONE keeps the scale's layout space. While visible, each camera
        // move refreshes it; hiding it removes the move listener.
        scaleView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        if (visible) {
            scaleView.update(googleMap.getCameraPosition());
            googleMap.setOnCameraMoveListener(() -> {
                updateScaleView(googleMap);
            });
        } else {
            googleMap.setOnCameraMoveListener(null);
        }
    }

    private void updateMapStyle(GoogleMap googleMap, Boolean visible) {
        // Two preferences pick one of four styles; for example, POI on with all stops off gives
        // poiOnly.
        int style = AppPreferences.isMapPoiEnabled()
                ? AppPreferences.isShowAllStops() ? MapStyleIds.poiAndStops : MapStyleIds.poiOnly
                : AppPreferences.isShowAllStops() ? MapStyleIds.stopsOnly : MapStyleIds.plain;
        googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), style));
    }

    private void onCameraIdle(GoogleMap googleMap, ObservableEmitter<CameraPosition> e) {
        CameraPosition cameraPosition = googleMap.getCameraPosition();

        // Runs on each camera rest. The bearing goes to the marker manager, the route panel
        // rebinds and the scale refreshes if enabled, and only then is the position emitted to the
        // stream built in onMapReady.
        mapLayer.onMapBearingChanged(cameraPosition.bearing);

        routeInfoPresenter.bindRoute();

        if (settingsViewModel.scaleEnabled.getValue()) {
            if (scaleView != null) {
                scaleView.update(cameraPosition);
            }
        }

        e.onNext(cameraPosition);
    }

    // emits the camera position every time the map comes to rest
    private void scheduleCameraIdle(GoogleMap googleMap, ObservableEmitter<CameraPosition> emitter) {
        // Setting the idle listener replaces any earlier one, so only the latest emitter receives
        // positions.
        googleMap.setOnCameraIdleListener(() -> onCameraIdle(googleMap, emitter));
    }

    private void onCameraMoveStops(GoogleMap googleMap, CameraPosition cameraPosition) {
        // Stops are queried in the visible region as widened by RouteMarkerManager.expandBounds,
        // not in the raw viewport.
        LatLngBounds stopsBounds = RouteMarkerManager.expandBounds(googleMap.getProjection().getVisibleRegion().latLngBounds);
        updateStopMarkers(cameraPosition.zoom, stopsBounds);
    }

    private void updateRouteBounds(GoogleMap googleMap, CameraPosition cameraPosition) {
        LatLngBounds routeBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        // The route layer gets the unwidened viewport and zoom before removeStale(true) runs.
        mapLayer.setViewport(routeBounds, cameraPosition.zoom);
        mapLayer.removeStale(true);
    }

    private void postCameraChange(GoogleMap googleMap, CameraPosition cameraPosition) {
        // Reached only after the camera has rested for one second (the debounce in onMapReady), so
        // a burst of pans saves and posts once.
        AppPreferences.saveMapCamera(cameraPosition);

        // emit map boundaries
        LatLngBounds mapBounds = googleMap.getProjection().getVisibleRegion().latLngBounds;
        LatLng userLocation = trackingViewModel.userLocation.getValue();
        // movedAway is true when there is no known user location, or when the camera target is
        // more than 10 metres from it; for example, 12 m gives true and 8 m gives false.
        boolean movedAway = userLocation == null || SphericalUtil.computeDistanceBetween(cameraPosition.target, userLocation) > 10.0;

        EventBus.getDefault().post(new BoundsChangedEvent(mapBounds, mapLayer.isClipEnabled(), movedAway));
    }

    private boolean onMarkerClick(Marker marker) {
        // Vehicle markers carry an ArrivalTracker tag and stop markers a Stop tag; any other tag
        // does nothing beyond consuming the tap.
        if (marker.getTag() instanceof ArrivalTracker) {
            ArrivalTracker tracker = (ArrivalTracker) marker.getTag();
            trackingViewModel.selectedBus.setValue(tracker);

            // While following, the camera target moves to the tapped vehicle through the
            // userLocation observer.
            if (trackingViewModel.followLocation.getValue()) trackingViewModel.userLocation.setValue(tracker.getPosition());
        } else if (marker.getTag() instanceof Stop) {
            Stop stop = (Stop) marker.getTag();
            Stop prevStop = trackingViewModel.selectedStop.getValue();

            // Tapping the stop that is already selected changes nothing. A new stop gets its
            // favourite flag from favoriteMarkers before it is published.
            if ((prevStop == null) || (prevStop.getId() != stop.getId())) {
                stop.setFavourite(favoriteMarkers.containsKey(stop.getId()));
                trackingViewModel.selectedStop.setValue(stop);
            }
        }
        // Returning true consumes the tap, so the map shows no info window and does not move the
        // camera by itself.
        return true;
    }

    private void onMapLongClick(LatLng point) {
        // The first long press only enables long-press mode. Later presses clear the selected bus
        // while a selection is active, and otherwise switch the mode off, since it is true in this
        // branch.
        if (!trackingViewModel.longPressEnabled.getValue()) {
            trackingViewModel.longPressEnabled.setValue(true);
        } else {
            if (trackingViewModel.selectionActive.getValue()) {
                trackingViewModel.selectedBus.setValue(null);
            } else {
                trackingViewModel.longPressEnabled.setValue(!trackingViewModel.longPressEnabled.getValue());
            }
        }
    }

    private void onStopSelected(Stop stop) {
        // userMarker is created in initMarkers; until then only the arrivals below are updated.
        if (userMarker != null) {
            if (stop != null) {
                // A direction pointer icon is built only when showStopsHeading is set and the
                // stop has a direction. Otherwise the shared selected icon is used.
                BitmapDescriptor icon = showStopsHeading && stop.hasBearing()
                        ? BitmapDescriptorFactory.fromBitmap(MarkerIconFactory.createPointerBitmap(selectedStopBitmap, activeColor, stop.getDir()))
                        : selectedIcon;

                userMarker.setIcon(icon);
                // One shared marker is moved, retagged and shown for each selection; a null stop
                // only hides it.
                userMarker.setPosition(stop.getPosition());
                userMarker.setTag(stop);
                userMarker.setVisible(true);
            } else {
                userMarker.setVisible(false);
            }
        }

        // When updateStop returns false, the arrivals list is filtered here against the current
        // data.
        if (!busesViewModel.updateStop(stop))
            filterBusesByStop(busesViewModel.arrivals);
    }

    private void moveCameraToLocation(GoogleMap googleMap, LatLng latLng) {
        // A null location leaves the camera where it is.
        if (latLng == null) return;

        ArrivalTracker tracker = trackingViewModel.selectedBus.getValue();

        // The camera turns to the bus heading only when following, both rotation preferences are
        // on and a bus is selected, and the zoom is kept. In every other case it only pans to
        // latLng.
        googleMap.animateCamera((!trackingViewModel.followLocation.getValue() || !AppPreferences.isMapAutoRotateEnabled()
                || !AppPreferences.isMapRotationEnabled() || tracker == null)
                ? CameraUpdateFactory.newLatLng(latLng)
                : CameraUpdateFactory.newCameraPosition(CameraPosition.builder()
                        .target(latLng)
                        .zoom(googleMap.getCameraPosition().zoom)
                        .bearing(tracker.getHeading())
                        .build()));
    }

    private void updateScaleView(GoogleMap googleMap) {
        try {
            // Called on every camera move while the scale is visible; any exception from the
            // update is ignored.
            scaleView.update(googleMap.getCameraPosition());
        } catch (Exception e) {
        }
    }

    private void onIdleTimeout(Long l) {
        // The threshold is in minutes, so 30 becomes 1,800,000 ms. A negative threshold gives a
        // negative timeLimit, so the check below never passes.
        long timeLimit = RemoteConfig.getContinuousUseThreshold() * 60000L;

        // Once the limit is reached, tracking pauses and the counter resets to 0, so the next
        // pause needs another full limit.
        if (l >= timeLimit && timeLimit >= 0) {
            ((MainActivity) getActivity()).pauseBusTracking();

            // reset timer
            busesViewModel.idleTimeout.setValue(0L);
        }
    }

    /**
     * The timer is started only on a view's first start, with auto-focus on. locationStarted is
     * then set to true, which also turns on the map's my-location layer.
     */
    private void startLocationUpdates() {
        if (!trackingViewModel.locationStarted.getValue() && AppPreferences.isMapAutoFocusEnabled()) {
            // Ticks every 1000 ms on the main thread. The disposable is kept in subscriptions, so
            // onDestroyView stops it.
            subscriptions.add(Observable.interval(1000, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::onTimerTick));
        }

        trackingViewModel.locationStarted.setValue(true);
    }

    private void initMarkers() {
        // Icon sizes scale the stopSize preference by display density; for example, stopSize 12 at
        // density 2 gives 24 px for plain stops and (12 + 4) × 2 = 32 px for the selected stop.
        int stopSize = AppPreferences.getStopSize();
        Resources resources = getResources();
        float scale = resources.getDisplayMetrics().density;

        inactiveColor = ContextCompat.getColor(getContext(), ColorRes.stopInactive);
        activeColor = ContextCompat.getColor(getContext(), ColorRes.stopActive);

        // mutate() gives this drawable its own state, so recoloring the shape leaves other users
        // of the resource alone. The one drawable is then colored and drawn twice in order,
        // inactive then active, each bitmap taking the color set just before it.
        LayerDrawable drawable = (LayerDrawable) AppCompatResources.getDrawable(getContext(), DrawableRes.stopMarker).mutate();
        GradientDrawable shape = (GradientDrawable) drawable.findDrawableByLayerId(IdRes.stopShape);

        // create stop icons
        shape.setColor(inactiveColor);
        stopBitmap = UiUtils.drawableToBitmap(drawable, (int) (stopSize * scale), (int) (stopSize * scale));
        stopIcon = BitmapDescriptorFactory.fromBitmap(stopBitmap);

        shape.setColor(activeColor);
        selectedStopBitmap = UiUtils.drawableToBitmap(drawable, (int) ((stopSize + 4) * scale), (int) ((stopSize + 4) * scale));
        selectedIcon = BitmapDescriptorFactory.fromBitmap(selectedStopBitmap);

        // create favorite icon
        Drawable favoriteDrawable = AppCompatResources.getDrawable(getContext(), DrawableRes.favoriteStop);
        DrawableCompat.setTint(favoriteDrawable, activeColor);
        // The favorite icon is sized stopSize + 7, for example 19 for a stopSize of 12, and tinted
        // with the active color.
        favoriteIcon = UiUtils.createMarkerIcon(favoriteDrawable, stopSize + 7, stopSize + 7);

        // init favorite stops
        List<FavStop> favorites = CityBusApplication.getDatabase().getFavStops();
        ArrayList<Long> ids = new ArrayList<>(favorites.size());

        for (FavStop stop : favorites) {
            ids.add(stop.getStopId());
        }
        // Favorite ids are resolved to Stop rows. Each gets a favorite marker tagged with its
        // Stop, so onMarkerClick can select it.
        List<Stop> stops = CityBusApplication.getDatabase().getStopsByIds(ids);
        for (Stop stop : stops) {
            Marker stopMarker = googleMap.addMarker(
                    new MarkerOptions()
                            .position(stop.getPosition())
                            .alpha(FAVORITES_ALPHA)
                            .anchor(0.5f, 0.5f)
                            .icon(favoriteIcon)
            );
            stopMarker.setTag(stop);
            favoriteMarkers.put(stop.getId(), stopMarker);
        }

        // A single marker with the selected icon, which onStopSelected moves to whichever stop is
        // selected.
        userMarker = googleMap.addMarker(
                new MarkerOptions()
                        .position(new LatLng(0.0, 0.0))
                        .visible(true)
                        .alpha(SELECTED_ALPHA)
                        .anchor(0.5f, 0.5f)
                        .draggable(false)
                        .icon(selectedIcon)
        );
    }

    private void updateStopMarkers(float zoom, LatLngBounds mapBounds) {
        // Every cached ordinary stop marker is hidden first, so below zoom 15 none stay visible;
        // at zoom 14.5, for example, the method returns with all of them hidden.
        for (Marker stopMarker : visibleMarkers.values()) {
            if (stopMarker.isVisible()) stopMarker.setVisible(false);
        }

        if (zoom < 15f) return;

        // Cached markers are shown again rather than recreated. Stops in favoriteMarkers are
        // skipped because their markers are kept there.
        List<Stop> stops = CityBusApplication.getDatabase().getStopsInBounds(mapBounds);
        for (Stop stop : stops) {
            final long stopId = stop.getId();

            Marker stopMarker;
            if (visibleMarkers.containsKey(stopId)) {
                stopMarker = visibleMarkers.get(stopId);
                if (stopMarker != null) stopMarker.setVisible(true);
            } else if (!favoriteMarkers.containsKey(stopId)) {
                BitmapDescriptor markerIcon;
                // A pointer bitmap is built per stop from its direction, while plain stops share
                // stopIcon.
                boolean usePointer = showStopsHeading && stop.hasBearing();

                // Only a stop with a direction gets a pointer icon.
                if (usePointer) {
                    markerIcon = BitmapDescriptorFactory.fromBitmap(MarkerIconFactory.createPointerBitmap(stopBitmap, inactiveColor, stop.getDir()));
                } else {
                    markerIcon = stopIcon;
                }

                stopMarker = googleMap.addMarker(
                        new MarkerOptions()
                                .position(stop.getPosition())
                                .visible(true)
                                .alpha(NORMAL_ALPHA)
                                .anchor(0.5f, 0.5f)
                                .icon(markerIcon)
                );

                stopMarker.setTag(stop);

                visibleMarkers.put(stopId, stopMarker);
            }
        }
    }
    private void filterBusesByStop(ArrayMap<Long, ArrivalTracker> aBuses) {
        // Without a selected stop there is nothing to filter.
        Stop stop = trackingViewModel.selectedStop.getValue();
        if (stop == null) return;

        ArrayList<ArrivalTracker> adapterBuses = new ArrayList<>();

        List<Long> selectedRouteIds = stop.getRouteIds();

        for (int i = 0; i < aBuses.size(); i++) {
            ArrivalTracker tracker = aBuses.valueAt(i);

            // Keeps the trackers whose route serves the selected stop; a stop with routes 4 and 9
            // keeps trackers on route 4 or 9 and drops the rest.
            if (selectedRouteIds.contains(tracker.getRoute().getId())) {
                adapterBuses.add(tracker);
            }
        }

        stopListPresenter.showArrivals(adapterBuses);
    }

    public void setFilterEnabled(boolean visible) {
        // Flag 2 is set from the argument before observers of refreshSignal are notified.
        trackingViewModel.setFlag(2, visible);
        trackingViewModel.refreshSignal.renotify();
    }

    /**
     * Priority 100 delivers the event here before any lower-priority subscriber.
     */
    @Subscribe(priority = 100)
    public void onBusesUpdate(BusesUpdateEvent event) {
        // Status 200 counts as success. Any other status, or no arrivals ViewModel yet, hides the
        // arrivals list.
        if ((event.status == 200) && (busesViewModel != null)) {
            ArrayMap<Long, ArrivalTracker> buses = busesViewModel.arrivals;

            if (googleMap != null) {
                // Vehicle markers sync only once the map exists, but the stop's arrivals list
                // below is filtered either way.
                mapLayer.syncArrivals(buses, googleMap, event.firstResponse);

                if (AppPreferences.isShowVehiclesCount()) {
                    trackingViewModel.stopCounts.setValue(mapLayer.countByRoute());
                }

                // move camera to selected bus
                ArrivalTracker tracker = trackingViewModel.selectedBus.getValue();
                if (trackingViewModel.followLocation.getValue() && tracker != null) {
                    trackingViewModel.userLocation.setValue(tracker.getPosition());
                }
            }

            filterBusesByStop(buses);
        } else {
            stopListPresenter.hideArrivals();
        }

        // The status is published in every case, success or not.
        trackingViewModel.busesStatus.setValue(event.status);
    }

    boolean toggleFavoriteMarker(Stop stop) {
        // Returns the new favorite state; with no map yet it returns false and changes nothing.
        if (googleMap == null) return false;

        final long id = stop.getId();

        boolean favorite = !favoriteMarkers.containsKey(id);

        if (favorite) {
            // Favoriting takes the stop's ordinary marker out of visibleMarkers and restyles it,
            // or adds a new marker when the stop had none.
            Marker marker = visibleMarkers.remove(id);
            if (marker != null) {
                marker.setFlat(false);
                marker.setIcon(favoriteIcon);
                marker.setAlpha(FAVORITES_ALPHA);
                marker.setVisible(true);
            } else {
                marker = googleMap.addMarker(
                        new MarkerOptions()
                                .position(stop.getPosition())
                                .alpha(FAVORITES_ALPHA)
                                .anchor(0.5f, 0.5f)
                                .icon(favoriteIcon)
                );
                marker.setTag(stop);
            }

            // save reference
            favoriteMarkers.put(id, marker);
        } else {
            Marker marker = favoriteMarkers.remove(id);
            if (marker != null) {
                // Unfavoriting restores the ordinary icon; a pointer icon is made flat so it turns
                // with the map.
                boolean usePointer = showStopsHeading && stop.hasBearing();

                BitmapDescriptor markerIcon;
                if (usePointer) {
                    markerIcon = BitmapDescriptorFactory.fromBitmap(MarkerIconFactory.createPointerBitmap(stopBitmap, inactiveColor, stop.getDir()));
                } else {
                    markerIcon = stopIcon;
                }

                marker.setFlat(usePointer);
                marker.setIcon(markerIcon);
                marker.setAlpha(NORMAL_ALPHA);

                // The marker goes back to visibleMarkers, then the stop markers are refreshed so
                // its visibility matches the current zoom and bounds.
                visibleMarkers.put(id, marker);

                CameraPosition cameraPosition = googleMap.getCameraPosition();
                LatLngBounds stopsBounds = RouteMarkerManager.expandBounds(googleMap.getProjection().getVisibleRegion().latLngBounds);
                updateStopMarkers(cameraPosition.zoom, stopsBounds);
            }
        }

        return favorite;
    }

    @Subscribe
    public void onDBUpdate(DbUpdateEvent message) {
        // retainAll changes the event's own list, leaving only ids that are also in the
        // application's stop list.
        ArrayList<Long> stopIds = CityBusApplication.getInstance().getStopIds();
        message.ids.retainAll(stopIds);

        FragmentActivity activity = getActivity();
        // No snackbar is shown while the activity is missing, changing configuration or finishing.
        if (activity == null || activity.isChangingConfigurations() || activity.isFinishing()) return;

        int removedStopsCount = message.ids.size();

        // With no matching stop ids the snackbar lasts 3500 ms. With any match it lasts 10000 ms
        // and offers a restart; for example, 2 matching ids give the longer one with restart.
        snackbar = Snackbar.make(getView(), getString(StringRes.databaseUpdated), removedStopsCount == 0 ? 3500 : 10000);
        if (removedStopsCount > 0) {
            snackbar.setAction(StringRes.restart, v -> restartMainActivity(activity, v));
        }
        snackbar.show();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registering here redelivers the sticky RoutesSelectedEvent. onStop unregisters, so
        // events arrive only while the fragment is started.
        EventBus.getDefault().register(this);

        busesViewModel.setActive(false);
        
        if (!trackingViewModel.longPressEnabled.getValue()) {
            trackingViewModel.longPressEnabled.setValue(false);
        }
    }

    private void showFeedbackDialog() {
        DialogQueue queue = DialogQueue.getInstance();

        // The what's-new dialog is queued only when markWhatsNewVersionSeen(3800) returns true;
        // showNext runs either way.
        if (AppPreferences.markWhatsNewVersionSeen(3800)) {
            Bundle dialogArgs = new Bundle();
            dialogArgs.putInt("resource_icon", DrawableRes.whatsNewIcon);
            dialogArgs.putInt("resource_title", StringRes.whatsNewTitle);
            dialogArgs.putString("neutral_button_name",
                    getString(StringRes.whatsNewButton));
            dialogArgs.putString("neutral_button_url",
                    getString(StringRes.siteUrl));
            dialogArgs.putString("message", getString(StringRes.whatsNewMessage));

            queue.enqueue(10, dialogArgs, 1);
        }

        queue.showNext();
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        busesViewModel.deactivate();

        super.onStop();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map can arrive after the view is gone, in which case it is ignored.
        if (getView() == null) return;

        // Assigned before initMarkers, which adds markers through this field.
        this.googleMap = googleMap;
        
        googleMap.getUiSettings().setCompassEnabled(false);
        googleMap.getUiSettings().setZoomControlsEnabled(false);
        googleMap.setMapColorScheme(AppPreferences.getThemeMode());

        // Either fine or coarse permission is enough to start location updates. Otherwise both are
        // requested and onPermissionsResult decides.
        boolean hasLocationPermission = ContextCompat.checkSelfPermission(getContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;

        // check for the location permission
        if (!hasLocationPermission) {
            permissionLauncher.launch(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION});
        } else {
            startLocationUpdates();
        }

        busListPresenter.onMapReady(googleMap);
        
        // Route markers are redrawn before the stop and selection markers are created.
        mapLayer.rebuildMarkers(googleMap);

        initMarkers();

        // Observed only after initMarkers, so onStopSelected finds userMarker set.
        trackingViewModel.selectedStop.observe(getViewLifecycleOwner(), this::onStopSelected);

        // locationStarted drives the my-location layer, which turns on once startLocationUpdates
        // runs.
        trackingViewModel.locationStarted.observe(getViewLifecycleOwner(), googleMap::setMyLocationEnabled);

        trackingViewModel.userLocation.observe(getViewLifecycleOwner(), latLng -> moveCameraToLocation(googleMap, latLng));

        settingsViewModel.mapType.observe(getViewLifecycleOwner(), value -> googleMap.setMapType(value));
        settingsViewModel.trafficEnabled.observe(getViewLifecycleOwner(), googleMap::setTrafficEnabled);
        // display scale
        settingsViewModel.scaleEnabled.observe(getViewLifecycleOwner(), visible -> setScaleVisible(googleMap, visible));
        settingsViewModel.poiEnabled.observe(getViewLifecycleOwner(), visible -> updateMapStyle(googleMap, visible));
        // enable my location button
        // enable rotation gestures
        settingsViewModel.rotationEnabled.observe(getViewLifecycleOwner(), visible -> {
            googleMap.getUiSettings().setMyLocationButtonEnabled(visible);
            googleMap.getUiSettings().setRotateGesturesEnabled(visible);
        });

        // move the map's own control (view id 5) below the top panels
        if ((mapContainerView != null) && AppPreferences.isMapRotationEnabled()) {
            View panelSeparator = mapContainerView.findViewById(5);
            RelativeLayout.LayoutParams textLayoutParams = (RelativeLayout.LayoutParams) panelSeparator.getLayoutParams();
            
            Resources resources = getContext().getResources();
            float density = resources.getDimension(DimenIds.panelMargin);
            // Top margin = two button sizes + 1.5 × panel margin + panel offset; for example, 48,
            // 8 and 24 px give 96 + 12 + 24 = 132 px. The left margin is the panel margin.
            double panelHeight = resources.getDimension(DimenIds.buttonSize) * 2.0f + density * 1.5 + UiUtils.getPanelOffset();

            textLayoutParams.topMargin = (int) panelHeight;
            textLayoutParams.leftMargin = (int) density;
            panelSeparator.setLayoutParams(textLayoutParams);
        }

        // Each camera rest pushes a position into this stream; subscribing is what sets the idle
        // listener.
        Observable<CameraPosition> mapPosition = Observable
                .<CameraPosition>create(emitter -> scheduleCameraIdle(googleMap, emitter))
                .subscribeOn(AndroidSchedulers.mainThread());

        // Stop markers follow the camera only if showing all stops was on when the map became
        // ready.
        if (AppPreferences.isShowAllStops()) {
            mapPosition = mapPosition.doOnNext(cameraPosition -> onCameraMoveStops(googleMap, cameraPosition));
        }

        // Route viewport updates run on every rest, without the debounce.
        mapPosition = mapPosition.doOnNext(cameraPosition -> updateRouteBounds(googleMap, cameraPosition));

        // Saving and posting the bounds wait for one second without new positions; errors go to
        // the empty handler.
        subscriptions.add(mapPosition.debounce(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(cameraPosition -> postCameraChange(googleMap, cameraPosition), e -> {}));

        // Restores the camera saved by postCameraChange.
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(AppPreferences.getMapCameraPosition()));

        googleMap.setOnMarkerClickListener(this::onMarkerClick);
        googleMap.setOnMapLongClickListener(this::onMapLongClick);

        initRoutesPanel();
    }

    private void initRoutesPanel() {
        if (getActivity() == null) {
            return;
        }
        
        ShowcaseTutorial showcase = ((MainActivity) getActivity()).getShowcase();
        
        // With the tutorial skipped, only the feedback dialog flow runs. Otherwise the dialog flow
        // is locked while the tutorial steps show.
        trackingViewModel.tutorialActive = !ShowcaseTutorial.isTutorialSkipped();
        if (!trackingViewModel.tutorialActive) {
            showFeedbackDialog();
            return;
        }
        
        DialogQueue.getInstance().setFlowLocked(true);

        // 1st tutorial step
        if (showcase.shouldShowTrackingMenu()) {
            showcase.showTrackingSteps(this, trackingButton, busRecyclerView, trackingPanelView, mapControlsLayout);
        } else if (getView() != null) {
            showcase.showErrorsStep(this, nearbyPanelView);
        }
    }

    /**
     * Route and vehicle marker manager, taken from trackingViewModel in onCreate.
     */
    private RouteMarkerManager mapLayer;
    /**
     * Null until onMapReady.
     */
    private GoogleMap googleMap;

    private RoutePanel busListPresenter;
    private RouteInfoPanel routeInfoPresenter;
    private StopListPresenter stopListPresenter;
    private InfoBannerView favoritesPresenter;

    private RecyclerView busRecyclerView;
    private View trackingPanelView;
    private View nearbyPanelView;
    private View mapContainerView;
    private View trackingButton;
    private ViewGroup mapControlsLayout;
    private MapScaleView scaleView;
    /**
     * Single marker that shows the selected stop.
     */
    private Marker userMarker;

    private TrackingSettingsViewModel settingsViewModel;
    private TrackingViewModel trackingViewModel;
    private StopArrivalsViewModel busesViewModel;

    /**
     * Base bitmaps for the plain and selected stop icons; pointer icons are built from them with a
     * direction.
     */
    private Bitmap stopBitmap;
    private Bitmap selectedStopBitmap;

    private int inactiveColor;
    private int activeColor;

    private BitmapDescriptor stopIcon;
    private BitmapDescriptor selectedIcon;
    private BitmapDescriptor favoriteIcon;

    private boolean showStopsHeading;

    /**
     * Holds the camera stream and the auto-focus timer; cleared in onDestroyView.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Ordinary stop markers keyed by stop id, hidden rather than removed when out of view or below
     * zoom 15. favoriteMarkers holds the favorite ones, and toggleFavoriteMarker moves markers
     * between the two.
     */
    private final ArrayMap<Long, Marker> visibleMarkers = new ArrayMap<>();
    private final ArrayMap<Long, Marker> favoriteMarkers = new ArrayMap<>();

    /**
     * Last database-update snackbar, dismissed in onDestroyView.
     */
    private Snackbar snackbar;
}
