/*
 * Shows every stop on a Google map as clustered markers, with a search field, zoom and location
 * buttons, and a bottom sheet that lists the routes of the selected stop and lets the user save it
 * or open its details. MapViewModel holds the shared state: selectedStop, sheetState,
 * cameraPosition, markersVisible and compassEnabled. UI events write these values, and LiveData
 * observers apply them to the map, the sheet and the views. onCreate loads saved stops and any
 * start position, and onCreateView builds the views and asks for the map asynchronously.
 * onMapReady, which needs those views, builds the icons, the cluster manager and the selected-stop
 * marker before it adds all stops. Search runs as RxJava streams held in one CompositeDisposable,
 * which is cleared with the view.
 */
package app.stops;

import res.BaseFragment;
import res.ColorRes;
import res.DimenIds;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.MapStyleIds;
import res.StringRes;

import app.ui.ViewBundles;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MapStyleOptions;

import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import app.util.AppPreferences;
import app.util.DialogQueue;
import app.util.MarkerIconFactory;
import app.util.RemoteConfig;
import app.util.RenotifyLiveData;
import app.util.UiUtils;

import androidx.collection.LongSparseArray;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.Observable;
import com.jakewharton.rxbinding3.widget.RxAutoCompleteTextView;
import com.jakewharton.rxbinding3.widget.RxTextView;

import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;
import transitions.SharedElementTransition;
import transitions.SlideTransition;
import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;

import android.Manifest;
import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.MainActivity;
import ua.in.citybus.materialshowcaseview.ShowcaseTutorial;
import ua.in.citybus.model.FavStop;
import ua.in.citybus.model.Route;
import ua.in.citybus.model.Stop;
import ua.in.citybus.views.MapScaleView;

public class StopsFragment extends BaseFragment implements OnMapReadyCallback, View.OnClickListener {
    /**
     * Colour of the accent resource, read in onMapReady and used again when onClick redraws a
     * marker as a bearing pointer.
     */
    private int accentColor;
    private float density;
    /**
     * True when the screen is at least 640 dp wide, computed in onCreateView; refreshMapPadding
     * does nothing in that case.
     */
    private boolean wideScreen;
    /**
     * True when onCreateView ran without saved state; together with viewDestroyed it limits the
     * stop_id argument to the first map setup.
     */
    private boolean firstCreate;
    /**
     * Set once in onDestroyView and never reset, so an onMapReady on a recreated view skips the
     * stop_id argument.
     */
    private boolean viewDestroyed;
    /**
     * Read once in onCreate from preferences; when true, stops with a bearing get a pointer icon
     * drawn towards their direction.
     */
    private boolean showStopIcons;

    private ImageView locationButton;
    private View controlsPanel, mapLocationButton;
    private View mapContainer, sheetContent, bottomSheet;
    private MapScaleView scaleView;
    private AutoCompleteTextView searchView;
    private TextView stopNameView;
    /**
     * One marker reused for whichever stop is selected. onMapReady creates it hidden at 0,0,
     * showStopInfo moves and shows it, and it is hidden again when the sheet hides.
     */
    private Marker selectedMarker;
    private BitmapDescriptor stopIcon, favoriteStopIcon, transferStopIcon;
    private Bitmap favoriteIconBitmap, transferIconBitmap;
    private RecyclerView routesList;
    private RouteListAdapter routesAdapter;
    private ClusterManager<StopClusterRenderer.StopClusterItem> clusterManager;
    /**
     * Saved stops keyed by stop id, loaded in onCreate and kept in step with the database when the
     * favourite button is tapped.
     */
    private LongSparseArray<FavStop> favoriteStops;
    /**
     * Cluster items keyed by stop id and filled in onMapReady, so onClick can look up the marker
     * the renderer drew for a stop.
     */
    private final LongSparseArray<StopClusterRenderer.StopClusterItem> stopItems = new LongSparseArray<>();
    /**
     * Registered in a field initializer because activity result launchers must be registered
     * before the fragment is created; onMapReady launches it.
     */
    private final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(
            new RequestMultiplePermissions(), this::onPermissionResult);

    private MapViewModel viewModel;
    /**
     * Holds the search and selection subscriptions; onDestroyView clears it rather than disposing
     * it, so a new view can add to it again.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    private GoogleMap map;

    /**
     * Suggestion adapter that inflates the given layout and fills only its stop name view, reusing
     * a recycled row when one is passed in.
     */
    private static class StopArrayAdapter extends ArrayAdapter<Stop> {
        private final Context context;
        private final List<Stop> stops;
        private final int layoutId;

        StopArrayAdapter(Context context, int layoutResourceId, List<Stop> arrayList) {
            super(context, layoutResourceId, arrayList);
            this.context = context;
            layoutId = layoutResourceId;
            stops = arrayList;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(layoutId, parent, false);
            }

            ((TextView) convertView.findViewById(IdRes.stopNameView))
                    .setText(stops.get(position).getName());
            return convertView;
        }
    }

    /**
     * Emits the stop behind each tapped suggestion, read from whatever adapter the field holds at
     * that moment. retry resubscribes after an error, so one failure does not end selection for
     * the life of the view.
     */
    private void setupStopSelection(final AutoCompleteTextView stopInput) {
        disposables.add(RxAutoCompleteTextView.itemClickEvents(stopInput)
                .map(event -> (Stop) stopInput.getAdapter().getItem(event.getPosition()))
                .retry()
                .subscribe(stop -> onStopSelected(stopInput, stop), throwable -> {}));
    }

    /**
     * Writing selectedStop makes its observer in onMapReady show the stop in the sheet; the
     * keyboard is hidden so it does not cover the sheet.
     */
    private void onStopSelected(AutoCompleteTextView view, Stop stop) {
        viewModel.selectedStop.setValue(stop);
        UiUtils.hideKeyboard(view);
    }

    /**
     * Waits for 750 ms without typing and keeps only queries that pass isSearchQueryValid. It then
     * queries the database on the computation scheduler and hands the results back on the main
     * thread. flatMap wraps the finished list as a single item, so each query yields one result
     * list.
     */
    private void setupStopSearch(final AutoCompleteTextView textView) {
        disposables.add(RxTextView.textChanges(textView)
                .debounce(750, TimeUnit.MILLISECONDS)
                .filter(this::isSearchQueryValid)
                .map(CharSequence::toString)
                .observeOn(Schedulers.computation())
                .flatMap(query -> Observable.just(CityBusApplication.getDatabase().searchStops(query)))
                .observeOn(AndroidSchedulers.mainThread())
                .retry()
                .subscribe(stops -> onSuggestionsReady(textView, stops),
                        throwable -> textView.dismissDropDown()));
    }

    /**
     * Requires at least four characters and a focused search field. For example, 'Main' passes and
     * 'Mai' does not, and text set while the field is closed starts no search.
     */
    private boolean isSearchQueryValid(CharSequence text) {
        return text.length() > 3 && searchView.isFocused();
    }

    /**
     * A new adapter is built for every result list. When the top result's name equals the typed
     * text exactly, for example after a suggestion has filled the field, the list is closed
     * instead of shown again.
     */
    private void onSuggestionsReady(AutoCompleteTextView view, List<Stop> stops) {
        ArrayAdapter<Stop> adapter = new StopArrayAdapter(getContext(), LayoutRes.stop_suggestion, stops);
        view.setAdapter(adapter);
        String query = view.getText().toString();
        if (stops.size() >= 1 && query.equals(stops.get(0).getName())) {
            view.dismissDropDown();
        } else {
            view.showDropDown();
        }
    }

    /**
     * Any granted permission, fine or coarse, is enough; the compassEnabled observer then turns on
     * the my-location layer and swaps the button icon. A denial leaves the value unchanged.
     */
    private void onPermissionResult(Map<String, Boolean> results) {
        if (results.containsValue(true)) {
            viewModel.compassEnabled.setValue(true);
        }
    }

    /**
     * Bound to the search button; the focus change listener set in onCreateView widens or
     * collapses the field in response.
     */
    private void toggleSearchFocus(View v) {
        if (searchView.isFocused()) {
            UiUtils.hideKeyboard(searchView);
            searchView.clearFocus();
        } else {
            searchView.requestFocus();
            UiUtils.showKeyboard(searchView);
        }
    }

    /**
     * When either location permission is already granted it returns false and leaves the long
     * press unhandled; otherwise it asks for the permission and consumes the press.
     */
    private boolean onLocationLongPress(View v) {
        FragmentActivity activity = getActivity();
        if (activity == null) return false;
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        UiUtils.requestLocationPermission(activity);
        return true;
    }

    /**
     * Any change in the sheet content's bounds may move the sheet's top, so the padding and the
     * controls panel are recomputed.
     */
    private void onSheetLayoutChanged(View v, int left, int top, int right, int bottom,
                                      int oldLeft, int oldTop, int oldRight, int oldBottom) {
        refreshMapPadding();
    }

    /**
     * When show is false, slides the controls out by distance; when true, slides them back to zero
     * offset. The sheet content moves right, the zoom and map location buttons move left and the
     * scale view moves down. A width of zero means the content has not been laid out yet, so no
     * animation starts. While the controls are hidden the status bar is made light, unless the
     * activity is being recreated or is finishing.
     */
    private void animateSlide(float distance, View zoomControls, Boolean show) {
        UiUtils.hideKeyboard(searchView);
        searchView.clearFocus();

        if (sheetContent.getWidth() != 0) {
            final long duration = 300;
            final float slide = show ? 0 : distance;

            sheetContent.animate().setDuration(duration).translationX(slide);
            zoomControls.animate().setDuration(duration).translationX(-slide);
            scaleView.animate().setDuration(duration).translationY(slide);
            if (mapLocationButton != null) {
                mapLocationButton.animate().setDuration(duration).translationX(-slide);
            }
        }

        Activity activity = getActivity();
        if (activity != null && !activity.isChangingConfigurations() && !activity.isFinishing()) {
            UiUtils.setLightStatusBar(activity.getWindow(), !show);
        }
    }

    /**
     * Padding is refreshed first because the map centres the camera within its padded area, which
     * puts the stop in the visible part above the sheet.
     */
    private void centerOnStop(Stop stop) {
        refreshMapPadding();
        LatLng position = stop.getPosition();
        map.animateCamera(CameraUpdateFactory.newLatLng(position));
    }

    /**
     * Null is the value written when the sheet hides, so the method returns before it touches the
     * marker. The routes are grouped by type for the sheet's grid. Centering is posted to the list
     * so it runs after the new content is laid out and the padding reflects the sheet's new size.
     */
    private void showStopInfo(int accentColor, ImageView favoriteButton, Stop stop) {
        if (stop == null) return;

        selectedMarker.setPosition(stop.getPosition());
        selectedMarker.setVisible(true);

        // With stop icons on, a stop with a bearing gets a freshly drawn pointer bitmap rotated by
        // its direction; other stops use the transfer icon.
        if (showStopIcons) {
            BitmapDescriptor icon = stop.hasBearing() ? BitmapDescriptorFactory.fromBitmap(
                    MarkerIconFactory.createPointerBitmap(transferIconBitmap, accentColor, stop.getDir())) : transferStopIcon;
            selectedMarker.setIcon(icon);
        }

        SparseArray<List<Route>> sparseArray = CityBusApplication.getDatabase().groupRoutesByType(stop.getRouteIds(), null);
        routesAdapter.updateGroups(sparseArray);
        routesList.post(() -> centerOnStop(stop));
        stopNameView.setText(stop.getName());
        favoriteButton.setImageResource(stop.isFavourite() ? DrawableRes.ic_favorite_checked : DrawableRes.ic_favorite_unchecked);

        // Only a hidden sheet is opened; an expanded sheet stays as it is when another stop is
        // selected.
        if (viewModel.sheetState.getValue() == BottomSheetBehavior.STATE_HIDDEN) {
            viewModel.sheetState.setValue(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    /**
     * Returns true so the cluster library does not run its default marker behaviour after the stop
     * is selected.
     */
    private boolean onClusterItemClicked(StopClusterRenderer.StopClusterItem clusterItem) {
        Stop stop = clusterItem.getStop();
        viewModel.selectedStop.setValue(stop);
        return true;
    }

    /**
     * Fits the camera to every item in the cluster. Screen pixel sizes are passed to
     * newLatLngBounds, with padding of a tenth of the width, for example 108 px on a 1080 px wide
     * screen.
     */
    private boolean zoomToCluster(GoogleMap map, Cluster<StopClusterRenderer.StopClusterItem> cluster) {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        for (ClusterItem item : cluster.getItems()) {
            builder.include(item.getPosition());
        }
        LatLngBounds bounds = builder.build();

        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        int padding = width / 10;

        map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding));
        return true;
    }

    private void updateScale(GoogleMap map) {
        scaleView.update(map.getCameraPosition());
    }

    /**
     * Stores the settled camera in the view model so it survives recreation; the cameraPosition
     * observer then sees an equal position and does not animate. The cluster manager reclusters
     * for the new view.
     */
    private void onCameraIdle(GoogleMap map, boolean scaleEnabled) {
        CameraPosition camera = map.getCameraPosition();
        if (scaleEnabled) {
            scaleView.update(camera);
        }
        viewModel.cameraPosition.setValue(camera);
        clusterManager.onCameraIdle();
    }

    /**
     * A tap on the selected-stop marker is consumed with no further action. Taps on other markers
     * go to the cluster manager, which passes them to the item or cluster listeners.
     */
    private boolean onMarkerClick(Marker marker) {
        return marker.equals(selectedMarker) || clusterManager.onMarkerClick(marker);
    }

    /**
     * Each tap flips markersVisible, whose observer slides the controls out or back through
     * animateSlide.
     */
    private void onMapClick(LatLng latLng) {
        RenotifyLiveData<Boolean> markersVisible = viewModel.markersVisible;
        markersVisible.setValue(!markersVisible.getValue());
    }

    /**
     * Called by the compassEnabled observer; the location icon and the my-location layer follow
     * the same value.
     */
    private void updateLocationButton(GoogleMap map, Boolean enabled) {
        int resourceId = enabled ? DrawableRes.ic_location_on : DrawableRes.ic_location_off;
        locationButton.setImageResource(resourceId);
        map.setMyLocationEnabled(enabled);
    }

    private void collapseSheet(LatLng latLng) {
        viewModel.sheetState.setValue(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Keeps the behaviour and the view model in step. The state is set only when it differs, so
     * the callback that writes back the settled state does not loop. Hiding also hides the
     * selected marker and clears selectedStop, whose observer returns early on null.
     */
    private void onSheetStateChanged(BottomSheetBehavior<View> bottomSheet, Integer sheetState) {
        if (bottomSheet.getState() != sheetState) {
            bottomSheet.setState(sheetState);
        }

        if (sheetState == BottomSheetBehavior.STATE_HIDDEN) {
            if (selectedMarker != null) {
                selectedMarker.setVisible(false);
            }
            viewModel.selectedStop.setValue(null);
        }
    }

    private void setupBottomSheet() {
        final BottomSheetBehavior<View> bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        viewModel.sheetState.observe(getViewLifecycleOwner(), sheetState -> onSheetStateChanged(bottomSheetBehavior, sheetState));
        // Skipping the collapsed state makes the sheet move straight between expanded and hidden.
        bottomSheetBehavior.setSkipCollapsed(true);
        bottomSheetBehavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
                // Called on every drag step so the controls panel and the map padding follow the
                // sheet's edge.
                refreshMapPadding();
            }

            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Only settled states are written. The sheet state value then always holds a final
                // state, and its observer does not fight a drag in progress.
                if (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING) {
                    return;
                }
                viewModel.sheetState.setValue(newState);
            }
        });
    }

    /**
     * Tapping a route opens a dialog through the shared dialog queue, passing the route id and
     * arguments built from the tapped view; null routes are ignored.
     */
    private void setupRoutesList(RecyclerView recyclerView) {
        routesAdapter = new RouteListAdapter(new ArrayList<>(0), (v, position, route) -> {
            if (route != null) {
                final Bundle args = ViewBundles.fromView(v);
                args.putLong("route_id", route.getId());
                args.putBoolean("show_neutral_button", true);

                DialogQueue.getInstance().showDialogIfIdle(70, args);
            }
        });
        recyclerView.setAdapter(routesAdapter);

        // Each cell gets 56 dp of a width capped at 520 dp, after 16 dp of margin. A 411 dp screen
        // gives (411 - 16) / 56 = 7 columns, and any screen of 520 dp or more gives (520 - 16) /
        // 56 = 9.
        final float spanWidth = 56.0f;
        final float maxWidth = 520;
        float screenWidth = UiUtils.getScreenWidthDp(getContext());
        int span = (int) ((Math.min(screenWidth, maxWidth) - 16) / spanWidth);

        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), span);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 1 span the whole row; all other items take one cell.
                return routesAdapter.getItemViewType(position) == 1 ? span : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Runs only when the showcase says the stops step is due. It selects the default stop first,
     * so the sheet is filled and open when the step points at it.
     */
    private void showTutorial() {
        if (getActivity() == null) return;
        ShowcaseTutorial tutorial = ((MainActivity) getActivity()).getShowcase();
        if (tutorial.shouldShowStops()) {
            Stop stop = CityBusApplication.getDatabase().getStop(CityBusApplication.getSettings().getDefaultStopId());
            viewModel.selectedStop.setValue(stop);
            tutorial.showStopsStep((ViewGroup) stopNameView.getParent().getParent(), this);
        }
    }

    /**
     * Keeps the controls panel clear of the rising sheet and pads the map to the space between the
     * sheet content's top and the sheet's top edge. The panel only moves up. With density 2, a
     * content top of 100 and a panel bottom of 600, accentPos is 716; a sheet top of 500 gives
     * max(500, 428) - 716 = -216, so the panel shifts up 216 px. With a content height of 1800 and
     * a sheet top of 1200, the bottom padding is 1800 + 100 - 1200 = 700 px.
     */
    private void refreshMapPadding() {
        if (wideScreen) return;

        int left = sheetContent.getTop();
        float accentPos = left + controlsPanel.getBottom() + (8 * density);
        float minPos = Math.max(bottomSheet.getTop(), left + 164 * density) - accentPos;
        controlsPanel.setTranslationY(Math.min(minPos, 0));

        if (map != null) {
            int top = left;
            int bottom = sheetContent.getHeight() + top - bottomSheet.getTop();
            map.setPadding(0, top, 0, bottom);
        }
    }

    @Override
    @SuppressLint("ResourceType")
    public void onMapReady(final GoogleMap map) {
        // The map can arrive after the view is gone; without a view the lookups below would fail.
        if (getView() == null) {
            return;
        }

        this.map = map;
        refreshMapPadding();

        // Rotation, style, type, traffic and colour scheme all come from preferences. The built-in
        // my-location button and toolbar are turned off, and the fragment's own location button is
        // used instead.
        boolean allowRotation = AppPreferences.isMapRotationEnabled();
        int mapStyle = AppPreferences.isMapPoiEnabled() ? MapStyleIds.dark : MapStyleIds.light;
        map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), mapStyle));
        map.setMapType(AppPreferences.getMapType());
        map.setTrafficEnabled(AppPreferences.isMapTrafficEnabled());
        map.getUiSettings().setRotateGesturesEnabled(allowRotation);
        map.getUiSettings().setCompassEnabled(allowRotation);
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.setMapColorScheme(AppPreferences.getThemeMode());

        if (allowRotation && mapContainer != null) {
            // the view with id 5 inside the map container
            mapLocationButton = mapContainer.findViewById(5);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mapLocationButton.getLayoutParams();
            float margins = getContext().getResources().getDimension(DimenIds.margin);
            params.topMargin = (int) (margins * 1.5 + getResources().getDimension(DimenIds.toolbarHeight));
            params.leftMargin = (int) margins;
            mapLocationButton.setLayoutParams(params);
        }

        // Asks for both location permissions only when neither is granted; otherwise the location
        // layer is enabled at once through compassEnabled.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            final String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            permissionLauncher.launch(permissions);
        } else {
            viewModel.compassEnabled.setValue(true);
        }

        // The saved or argument-given camera is applied without animation before the observer is
        // attached, and the observer skips any position equal to the current one.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(viewModel.cameraPosition.getValue()));
        viewModel.compassEnabled.observe(getViewLifecycleOwner(), enabled -> updateLocationButton(map, enabled));
        // Replaced by the click listener set near the end of this method.
        map.setOnMapClickListener(this::collapseSheet);
        viewModel.cameraPosition.observe(getViewLifecycleOwner(), p -> {
            if (p != null && !map.getCameraPosition().equals(p)) {
                map.animateCamera(CameraUpdateFactory.newCameraPosition(p));
            }
        });

        //load images
        final int baseSize = AppPreferences.getStopSize();
        accentColor = ContextCompat.getColor(getContext(), ColorRes.accent);
        final int primaryColor = ContextCompat.getColor(getContext(), ColorRes.secondary);
        // The layer drawable is mutated so that recolouring its dot leaves other users of the
        // resource alone. It is drawn twice, once for each colour and size. With baseSize 20 and
        // density 3, the transfer bitmap is 72 px square and the favourite bitmap 60 px square.
        final LayerDrawable layers = (LayerDrawable) AppCompatResources.getDrawable(getContext(), DrawableRes.marker_layers).mutate();
        GradientDrawable dotDrawable = (GradientDrawable) layers.findDrawableByLayerId(IdRes.dot);

        dotDrawable.setColor(primaryColor);
        final int iconSize = (int) (density * (baseSize + 4));
        transferIconBitmap = UiUtils.drawableToBitmap(layers, iconSize, iconSize);
        transferStopIcon = BitmapDescriptorFactory.fromBitmap(transferIconBitmap);

        dotDrawable.setColor(accentColor);
        final int favIconSize = (int) (density * baseSize);
        favoriteIconBitmap = UiUtils.drawableToBitmap(layers, favIconSize, favIconSize);
        favoriteStopIcon = BitmapDescriptorFactory.fromBitmap(favoriteIconBitmap);

        // The star icon is tinted with the secondary colour and given baseSize + 7 in both
        // directions.
        final Drawable starDrawable = AppCompatResources.getDrawable(getContext(), DrawableRes.ic_favorite_checked);
        DrawableCompat.setTint(starDrawable, primaryColor);
        stopIcon = UiUtils.createMarkerIcon(starDrawable, baseSize + 7, baseSize + 7);

        // The renderer receives the bitmaps and descriptors built above; clusters form only from
        // six items up.
        clusterManager = new ClusterManager<>(getContext(), map);
        DefaultClusterRenderer<StopClusterRenderer.StopClusterItem> renderer = new StopClusterRenderer(getContext(),
                map, clusterManager, favoriteIconBitmap, favoriteStopIcon, stopIcon);
        renderer.setMinClusterSize(6);
        clusterManager.setRenderer(renderer);

        // Drawn above the cluster markers with zIndex 1, centred on the stop and flat, so it
        // rotates with the map.
        selectedMarker = map.addMarker(new MarkerOptions()
                .position(new LatLng(0, 0))
                .icon(transferStopIcon)
                .anchor(0.5f, 0.5f)
                .zIndex(1)
                .visible(false)
                .flat(true));

        final ImageView favoriteButton = getView().findViewById(IdRes.favoriteButton);
        favoriteButton.setOnClickListener(this);
        // Attached only after the marker, the adapter and the icons exist, because the observer
        // can fire at once with a stop already held in the view model.
        viewModel.selectedStop.observe(getViewLifecycleOwner(),
                stop -> showStopInfo(primaryColor, favoriteButton, stop));

        Bundle args = getArguments();
        // Opens the stop passed as stop_id only on the first creation. An id of 0 or below,
        // including a missing key, selects nothing.
        if (firstCreate && !viewDestroyed && args != null) {
            long stopId = args.getLong("stop_id");

            if (stopId > 0) {
                Stop stop = CityBusApplication.getDatabase().getStop(stopId);
                viewModel.selectedStop.setValue(stop);
                viewModel.sheetState.setValue(BottomSheetBehavior.STATE_EXPANDED);
            }
        }

        clusterManager.setOnClusterItemClickListener(this::onClusterItemClicked);
        clusterManager.setOnClusterClickListener(cluster -> zoomToCluster(map, cluster));

        // The scale view tracks every camera move only when the scale is enabled; onCameraIdle
        // receives the same flag.
        final boolean isScaleEnabled = AppPreferences.isMapScaleEnabled();
        if (isScaleEnabled) {
            scaleView.update(map.getCameraPosition());
            map.setOnCameraMoveListener(() -> updateScale(map));
        }

        map.setOnCameraIdleListener(() -> onCameraIdle(map, isScaleEnabled));
        map.setOnMarkerClickListener(this::onMarkerClick);

        // Each stop's favourite flag is set from favoriteStops before the stop is wrapped as a
        // cluster item and added.
        List<Stop> stops = CityBusApplication.getDatabase().getAllStops();

        for (Stop stop : stops) {
            stop.setFavourite(favoriteStops.indexOfKey(stop.getId()) >= 0);
            StopClusterRenderer.StopClusterItem item = new StopClusterRenderer.StopClusterItem(stop);
            stopItems.put(stop.getId(), item);
            clusterManager.addItem(item);
        }

        // This listener replaces the one set earlier, so a tap on the map both hides the sheet and
        // flips markersVisible.
        map.setOnMapClickListener(latLng -> { collapseSheet(latLng); onMapClick(latLng); });
        // Runs last, after the selectedStop observer exists, so the default stop it selects is
        // shown.
        showTutorial();
    }

    @Override
    public int getPageIndex() {
        return 5;
    }

    /**
     * Back first hides an open sheet. Otherwise, with more than two back stack entries and state
     * not yet saved, it pops back to the tracking_fragment entry. That entry stays on the stack
     * because no inclusive flag is passed.
     */
    @Override
    public boolean onBackPressed() {
        if (viewModel.sheetState.getValue() != BottomSheetBehavior.STATE_HIDDEN) {
            viewModel.sheetState.setValue(BottomSheetBehavior.STATE_HIDDEN);
            return true;
        }
        if (!isAdded() || getParentFragmentManager().isStateSaved()) {
            return false;
        }
        final FragmentManager fm = getParentFragmentManager();
        if (fm.getBackStackEntryCount() > 2) {
            fm.popBackStack("tracking_fragment", 0);
            return true;
        }
        return false;
    }

    /**
     * Does nothing before onCreateView has found the views. The routes list's parent is the shared
     * element, named from a string resource, so the detail screen can animate from the sheet. The
     * transaction is skipped once state is saved, because a commit would throw then.
     */
    public void showStopDetails(long id) {
        if (stopNameView == null) return;
        Fragment stopFragment = new StopDetailFragment();
        Bundle args = new Bundle();
        args.putLong("stop_id", id);
        args.putString("parent_tag", "stops_fragment");
        stopFragment.setArguments(args);

        if (isAdded() && !getParentFragmentManager().isStateSaved()) {
            final String id_transition = stopNameView.getContext().getString(StringRes.stops_transition);
            ViewGroup sharedView = (ViewGroup) routesList.getParent();
            final String transition_name = id_transition;
            ViewCompat.setTransitionName(sharedView, transition_name);
            getParentFragmentManager()
                    .beginTransaction()
                    .addSharedElement(sharedView, transition_name)
                    .replace(IdRes.fragment_container, stopFragment, "stops_smart_fragment")
                    .addToBackStack("stops_smart_fragment")
                    .commit();
        }
    }

    @Override
    public void onClick(View v) {
        // Both the details button and the favourite button need a selected stop and return without
        // one.
        Stop stop = viewModel.selectedStop.getValue();

        int id = v.getId();
        if (id == IdRes.detailsButton) {
            if (stop == null) return;
            showStopDetails(stop.getId());
        } else if (id == IdRes.favoriteButton) {
            if (stop == null) return;
            FavStop favStop = favoriteStops.get(stop.getId());
            // A stop counts as saved only if its flag is set and a FavStop record exists. Saving
            // writes a new record; removing deletes by the record's id and drops the entry keyed
            // by stop id.
            final boolean isChecked = stop.isFavourite() && favStop != null;

            if (!isChecked) {
                FavStop newFav = new FavStop(stop);
                CityBusApplication.getDatabase().updateFavStop(newFav);
                favoriteStops.put(newFav.getStopId(), newFav);
            } else {
                CityBusApplication.getDatabase().removeFavStop(favStop.getId());
                favoriteStops.remove(favStop.getStopId());
            }

            stop.setFavourite(!isChecked);
            ((ImageView) v).setImageResource(isChecked ? DrawableRes.ic_favorite_unchecked : DrawableRes.ic_favorite_checked);
            Toast.makeText(getContext(), isChecked ? StringRes.stop_removed : StringRes.stop_saved, Toast.LENGTH_SHORT).show();

            // getMarker returns null when the stop's item is not drawn as its own marker, for
            // example while it sits inside a cluster; then only the data changes here.
            StopClusterRenderer renderer = (StopClusterRenderer) clusterManager.getRenderer();
            Marker marker = renderer.getMarker(stopItems.get(stop.getId()));

            if (marker != null) {
                // A newly saved stop gets the star icon. A removed stop gets the dot icon, or a
                // pointer built from it when stop icons are on and the stop has a bearing.
                BitmapDescriptor icon = isChecked ? (showStopIcons && stop.hasBearing() ?
                        BitmapDescriptorFactory.fromBitmap(MarkerIconFactory.createPointerBitmap(favoriteIconBitmap, accentColor, stop.getDir()))
                        : favoriteStopIcon) : stopIcon;
                marker.setIcon(icon);
                // As the renderer draws them: saved stops stand upright above the others, stops
                // no longer saved lie flat below them.
                marker.setZIndex(isChecked ? 0.1f : 0.5f);
                marker.setFlat(isChecked);
            }

            // Each toggle logs stops_save or stops_delete with the stop name.
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, stop.getName());
            final String event = isChecked ? "stops_delete" : "stops_save";
            FirebaseAnalytics.getInstance(CityBusApplication.getInstance()).logEvent(event, bundle);
        } else if (id == IdRes.map_btn_my_location) {
            FragmentActivity activity = getActivity();
            if (activity == null) return;
            // Without a location permission only a hint is shown; a long press on the same button
            // is what requests the permission.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                UiUtils.showCenteredToast(activity, activity.getString(StringRes.location_permission_hint), Toast.LENGTH_LONG);
                return;
            }

            UiUtils.locateCurrentPosition(activity, map);
        } else if (id == IdRes.map_btn_zoom_in) {
            // The zoom buttons can be tapped before the map is ready, hence the null checks.
            if (map != null) {
                map.animateCamera(CameraUpdateFactory.zoomIn());
            }
        } else if (id == IdRes.map_btn_zoom_out) {
            if (map != null) {
                map.animateCamera(CameraUpdateFactory.zoomOut());
            }
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public StopsFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Transitions are left unset while the stops tutorial is due.
        final MainActivity activity = (MainActivity) getActivity();
        boolean showTutorial = activity != null && activity.getShowcase() != null &&
                activity.getShowcase().shouldShowStops();
        if (!showTutorial) {
            setSharedElementEnterTransition(new SharedElementTransition());
            setEnterTransition(new SlideTransition(true));
            setExitTransition(new SlideTransition(false));
        }

        // The view model is scoped to this fragment, so its values survive configuration changes.
        viewModel = new ViewModelProvider(this).get(MapViewModel.class);
        Bundle args = getArguments();

        if (args != null) {
            LatLng position = args.getParcelable("position");
            if (position != null) {
                // A position argument starts the camera at that point with zoom 15.
                CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(position, 15.0f);
                viewModel.cameraPosition.setValue(cameraPosition);
            }
        }


        // Loaded here, before any view exists, so onMapReady can mark stops and onClick can toggle
        // them without another query.
        List<FavStop> favStops = CityBusApplication.getDatabase().getFavStops();
        favoriteStops = new LongSparseArray<>();
        for (FavStop fav : favStops) {
            favoriteStops.put(fav.getStopId(), fav);
        }
        showStopIcons = AppPreferences.isShowStopsHeading();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No saved state means a fresh creation rather than a restore.
        firstCreate = savedInstanceState == null;
        RemoteConfig.logScreen(getContext(), "stops");
        final View rootView = inflater.inflate(LayoutRes.stops_fragment, container, false);
        density = getResources().getDisplayMetrics().density;
        // For example, density 2.625 and a width of 1080 px give 1080 < 1680, so the screen is not
        // wide.
        wideScreen = getResources().getDisplayMetrics().widthPixels >= 640 * density;

        mapContainer = rootView.findViewById(IdRes.mapFragment);
        controlsPanel = rootView.findViewById(IdRes.controlsPanel);
        FragmentManager fm = getChildFragmentManager();
        // A map fragment kept by the child manager across recreation is reused rather than added a
        // second time; either way onMapReady is called once the map is ready.
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentByTag("stops_map_fragment");

        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            fm.beginTransaction()
                    .replace(IdRes.mapFragment, mapFragment, "stops_map_fragment")
                    .commit();
        }
        mapFragment.getMapAsync(this);

        searchView = rootView.findViewById(IdRes.searchView);
        // Unfocused, the field shrinks to 1 px wide; focused, it fills its parent, and the
        // parent's CHANGING transition animates the change.
        searchView.setOnFocusChangeListener((v, hasFocus) -> {
            ViewGroup.LayoutParams params = v.getLayoutParams();
            params.width = hasFocus ? ViewGroup.LayoutParams.MATCH_PARENT : 1;
            v.setLayoutParams(params);
        });
        rootView.findViewById(IdRes.searchButton)
                .setOnClickListener(this::toggleSearchFocus);

        ViewGroup parent = (ViewGroup) searchView.getParent();
        LayoutTransition transition = parent.getLayoutTransition();
        transition.enableTransitionType(LayoutTransition.CHANGING);
        setupStopSearch(searchView);
        setupStopSelection(searchView);

        rootView.findViewById(IdRes.map_btn_zoom_in).setOnClickListener(this);
        rootView.findViewById(IdRes.map_btn_zoom_out).setOnClickListener(this);

        locationButton = rootView.findViewById(IdRes.map_btn_my_location);
        locationButton.setOnClickListener(this);
        locationButton.setOnLongClickListener(this::onLocationLongPress);

        scaleView = rootView.findViewById(IdRes.mapScale);
        stopNameView = rootView.findViewById(IdRes.stopNameView);
        final View detailsButton = rootView.findViewById(IdRes.detailsButton);
        detailsButton.setOnClickListener(this);

        routesList = rootView.findViewById(IdRes.routesList);
        setupRoutesList(routesList);

        bottomSheet = rootView.findViewById(IdRes.bottomSheet);
        setupBottomSheet();

        sheetContent = rootView.findViewById(IdRes.sheetContent);
        sheetContent.addOnLayoutChangeListener(this::onSheetLayoutChanged);

        final View zoomButtons = rootView.findViewById(IdRes.zoomButtons);
        float margins = getResources().getDimension(DimenIds.toolbarHeight) + getResources().getDimension(DimenIds.margin);

        viewModel.markersVisible.observe(getViewLifecycleOwner(),
                show -> animateSlide(margins, zoomButtons, show));

        // The observer runs animateSlide only once the view lifecycle has started, so hidden
        // controls are placed at their offsets now, without animation.
        if (!viewModel.markersVisible.getValue()) {
            sheetContent.setTranslationX(margins);
            zoomButtons.setTranslationX(-margins);

            if (mapLocationButton != null) {
                mapLocationButton.setTranslationX(-margins);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Marks the view as gone for any later onMapReady call and stops the search streams, which
        // refer to the old views. Clearing the map removes all markers; a new view goes through a
        // new map setup.
        viewDestroyed = true;
        disposables.clear();

        if (map != null) {
            map.clear();
        }

        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Writing false again delivers it to the markersVisible observer after start, so the
        // hidden controls and the light status bar are applied.
        if (!viewModel.markersVisible.getValue()) {
            viewModel.markersVisible.setValue(false);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The action bar takes the system bars' top inset as padding, and the insets are consumed
        // so no other view applies them.
        ViewCompat.setOnApplyWindowInsetsListener(view.findViewById(IdRes.actionBar), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                v.setPadding(0, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top, 0, 0);
                return WindowInsetsCompat.CONSUMED;
            }
        });
        ViewCompat.requestApplyInsets(view);
    }
}
