/*
 * Drives a map screen where the user picks an origin and a destination, either by typing into two
 * autocomplete boxes, tapping the map or a stop, dragging a marker, or using the device location.
 * Text queries are debounced, then looked up on a background thread in the local address and stop
 * tables and, while a Places session token exists, in Places autocomplete. Chosen points go into
 * the view model's LiveData, and the observers set up in onMapReady move the two draggable markers
 * and their radius circles. Each time the camera goes idle, stops inside the visible bounds are
 * loaded and drawn as cached markers. With both points set, the route results screen opens.
 */
package app.routes.ui;

import res.BaseFragment;
import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.MapStyleIds;
import res.StringRes;

import app.ui.ViewBundles;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.Insets;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;

import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions;

import io.reactivex.schedulers.Schedulers;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;

import androidx.appcompat.content.res.AppCompatResources;

import app.util.AppPreferences;
import app.util.CityDataStore;
import app.util.MarkerIconFactory;
import app.util.RemoteConfig;
import app.util.UiUtils;

import com.google.android.gms.tasks.Tasks;

import transitions.SlideTransition;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import androidx.collection.LongSparseArray;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import com.google.android.gms.location.LocationServices;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.jakewharton.rxbinding3.widget.RxAutoCompleteTextView;
import com.jakewharton.rxbinding3.widget.RxTextView;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.MainActivity;
import ua.in.citybus.materialshowcaseview.ShowcaseTutorial;
import ua.in.citybus.model.FavStop;
import ua.in.citybus.model.SearchItem;
import ua.in.citybus.model.Stop;
import ua.in.citybus.views.MapScaleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Views and the map share one view model. Work flows from user events into LiveData, and from
 * there through the observers back into the map and the boxes. Every Rx subscription goes into
 * disposables, which is cleared when the view is destroyed.
 */
public class SearchFragment extends BaseFragment
        implements OnMapReadyCallback, View.OnClickListener, DialogInterface.OnDismissListener {

	/**
	 * Point selectors passed to setPoint and centerOnPoint. onMapReady adds one to each to get the
	 * marker style number, so the origin uses 1 and the destination uses 2.
	 */
	private static final int ORIGIN = 0;
	private static final int DESTINATION = 1;
	/**
	 * Used as both the transaction tag and the back-stack name when the route results screen
	 * replaces this one.
	 */
	private static final String PLACES_SEARCH_DIALOG = "routes_search_list_fragment";

	/**
	 * Obtained in onCreate, which runs before onCreateView. Every observer below relies on that
	 * order.
	 */
	private RouteSearchViewModel2 viewModel;
	/**
	 * Null until onMapReady, so click handlers and setPoint check it before touching the camera.
	 */
	private GoogleMap map;
	private MapScaleView scaleView;
	private PlacesClient placesClient;
	private RectangularBounds searchBounds;
	private ImageView locationIcon;
	/**
	 * When true, loaded stops that have a bearing get a rotated pointer icon instead of the shared
	 * plain bitmap.
	 */
	private boolean useStopIcons;

	/**
	 * The origin and destination holders keep their map objects across LiveData updates, so a new
	 * position moves the existing marker instead of adding another.
	 */
	private final MarkerHolder markerA = new MarkerHolder(ColorRes.POINT_A);
	private final MarkerHolder markerB = new MarkerHolder(ColorRes.POINT_B);

	private final CompositeDisposable disposables = new CompositeDisposable();
	/**
	 * Cache of stop markers keyed by stop id. It holds both the favourite markers and the markers
	 * loaded by bounds, so a stop already on the map is reused and not added twice. The markers
	 * become invalid after map.clear(), so onDestroyView empties this too.
	 */
	private final LongSparseArray<Marker> stopMarkers = new LongSparseArray<>();
	
	/**
	 * Registered as a field initializer because activity-result launchers must be registered
	 * before the fragment is created. The result goes to onPermissionResult.
	 */
	private final ActivityResultLauncher<String[]> permissionLauncher =
			registerForActivityResult(new RequestMultiplePermissions(),
									  this::onPermissionResult);

	@Override
	public int getPageIndex() {
		return 3;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container,
							 final Bundle savedInstanceState) {
		// The map is hosted in a child fragment and delivered asynchronously to onMapReady. Places
		// is initialized before createClient, because a client can't be created until the SDK is
		// initialized.
		final View rootView = inflater.inflate(LayoutRes.search, container, false);
		RemoteConfig.logScreen(getContext(), "search");

		final FragmentManager childFragmentManager = getChildFragmentManager();
		final SupportMapFragment mapFragment = SupportMapFragment.newInstance();
		childFragmentManager.beginTransaction()
				.replace(IdRes.map_container, mapFragment, "search_map_fragment")
				.commit();

		mapFragment.getMapAsync(this);

		final AutoCompleteTextView originInput = rootView.findViewById(IdRes.origin_input);
		final AutoCompleteTextView destinationInput = rootView.findViewById(IdRes.destination_input);

		Places.initialize(CityBusApplication.getInstance(), getString(StringRes.places_api_key));
		placesClient = Places.createClient(getContext());

		// Each box gets its own debounced suggestion stream and its own item-click stream. The
		// view id later tells which point a result belongs to.
		bindTextSearch(originInput);
		bindTextSearch(destinationInput);
		bindItemClicks(originInput);
		bindItemClicks(destinationInput);

		rootView.findViewById(IdRes.origin_clear).setOnClickListener(this);
		rootView.findViewById(IdRes.destination_clear).setOnClickListener(this);
		rootView.findViewById(IdRes.origin_pick).setOnClickListener(this);
		rootView.findViewById(IdRes.destination_pick).setOnClickListener(this);

		final ViewGroup quickFilters = rootView.findViewById(IdRes.quick_filters);
		// Each chip in the quick filter row is routed into onClick, where its view id picks the
		// branch.
		for (int index = 0; index < quickFilters.getChildCount(); index++) {
			quickFilters.getChildAt(index).setOnClickListener(this);
		}

		final View.OnLongClickListener locationLongClick = view -> onLocationLongClick(view);
		rootView.findViewById(IdRes.zoom_in).setOnClickListener(this);
		rootView.findViewById(IdRes.zoom_out).setOnClickListener(this);
		rootView.findViewById(IdRes.my_location_button).setOnLongClickListener(locationLongClick);

		locationIcon = rootView.findViewById(IdRes.location_toggle);
		locationIcon.setOnClickListener(this);
		locationIcon.setOnLongClickListener(locationLongClick);

		scaleView = rootView.findViewById(IdRes.scale_view);

		// Text is written back only when it differs. Otherwise each LiveData update would reset
		// the box, and the cursor with it, and raise a needless textChanges event. An equal value
		// is filtered out by shouldSearch anyway.
		viewModel.originText.observe(getViewLifecycleOwner(), text -> {
			if (!originInput.getText().toString().equals(text)) {
				originInput.setText(text);
			}
		});
		viewModel.destinationText.observe(getViewLifecycleOwner(), text -> {
			if (!destinationInput.getText().toString().equals(text)) {
				destinationInput.setText(text);
			}
		});

		return rootView;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		final View topPanel = view.findViewById(IdRes.top_panel);
		final View chips = view.findViewById(IdRes.quick_filters);

		// The top panel takes the system-bar top inset plus the cutout side insets, while the chip
		// row takes only the side insets. Returning CONSUMED stops these insets from reaching
		// child views a second time.
		ViewCompat.setOnApplyWindowInsetsListener(view, new OnApplyWindowInsetsListener() {
			@Override
			public WindowInsetsCompat onApplyWindowInsets(final View view,
														  final WindowInsetsCompat insets) {
				final Insets statuses = insets.getInsets(WindowInsetsCompat.Type.systemBars());
				final Insets systems = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
				topPanel.setPadding(systems.left, statuses.top, systems.right, topPanel.getPaddingBottom());
				chips.setPadding(systems.left, chips.getPaddingTop(), systems.right, chips.getPaddingBottom());
				return WindowInsetsCompat.CONSUMED;
			}
		});
		// Requests an inset pass so the listener runs for a view that is already attached.
		ViewCompat.requestApplyInsets(view);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		viewModel = new ViewModelProvider(this).get(RouteSearchViewModel2.class);
		final MainActivity activity = (MainActivity) getActivity();
		// Slide transitions are skipped while the search tutorial is due, so the showcase overlay
		// is not drawn over a view that is still moving.
		if (activity == null || activity.getShowcase() == null ||
				!activity.getShowcase().shouldShowSearchStart()) {
			setEnterTransition(new SlideTransition(true));
			setExitTransition(new SlideTransition(false));
		}
		// Bounds of the selected city, used later as the location restriction for every
		// autocomplete request.
		searchBounds = CityBusApplication.getSelectedCity().getBounds();
		useStopIcons = AppPreferences.isShowStopsHeading();
	}

	@Override
	public void onDestroyView() {
		markerA.clear();
		markerB.clear();

		// clear() rather than dispose() keeps the container usable, so the bindings made by a
		// later onCreateView can be added again.
		disposables.clear();
		if (map != null) {
			map.clear();
		}
		// map.clear() already removed these markers from the map, so the stale references are
		// dropped to keep addStopMarkers from reusing them.
		stopMarkers.clear();
		super.onDestroyView();
	}

	@Override
	public void onMapReady(final GoogleMap controller) {
		// The map arrives asynchronously and may do so after the view is gone. Observers tied to
		// getViewLifecycleOwner() can't be registered then.
		if (getView() == null) {
			return;
		}
		map = controller;

		// Leaves a 20 dp strip at the top for the map's own controls, converted to pixels. At
		// density 3 this is 60 px.
		map.setPadding(0, (int) (UiUtils.getDensity(getContext()) * 20), 0, 0);
		map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(),
													   AppPreferences.isMapPoiEnabled() ? MapStyleIds.DARK
																						: MapStyleIds.LIGHT));
		map.setMapType(AppPreferences.getMapType());
		map.setTrafficEnabled(AppPreferences.isMapTrafficEnabled());

		map.getUiSettings().setRotateGesturesEnabled(AppPreferences.isMapRotationEnabled());
		map.getUiSettings().setCompassEnabled(AppPreferences.isMapRotationEnabled());
		map.getUiSettings().setMyLocationButtonEnabled(false);
		map.getUiSettings().setMapToolbarEnabled(false);

		map.setMapColorScheme(AppPreferences.getThemeMode());

		// The location permission is requested only when neither fine nor coarse is granted. If
		// either is already granted, the location check starts at once.
		if (ContextCompat.checkSelfPermission(getContext(),
								   Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(getContext(),
										  Manifest.permission.ACCESS_COARSE_LOCATION) !=
						PackageManager.PERMISSION_GRANTED) {
			permissionLauncher.launch(new String[]{ Manifest.permission.ACCESS_FINE_LOCATION,
														   Manifest.permission.ACCESS_COARSE_LOCATION });
		} else {
			checkLocationSettings();
		}

		// loading doubles as the my-location switch. Its observer sets the toggle icon and turns
		// the map's location layer on or off. checkLocationSettings sets it to true, and the
		// observer gets that latest value.
		viewModel.loading.observe(getViewLifecycleOwner(),
								  progress -> updateMyLocationEnabled(map, progress));
		viewModel.searchRadius.observe(getViewLifecycleOwner(),
									  limit -> applyMarkerSize(map, limit));

		// A camera held by the view model survives configuration changes and wins over the
		// position stored in preferences. The preference is the fallback on a first open.
		CameraPosition cameraPosition = viewModel.cameraPosition.getValue();
		if (cameraPosition == null) {
			cameraPosition = AppPreferences.getMapCameraPosition();
		}
		map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
		viewModel.cameraPosition.observe(getViewLifecycleOwner(), position -> {
			onCameraChanged(map, position);
		});

		final int markerSize = AppPreferences.getStopSize();
		final float density = getResources().getDisplayMetrics().density;
		final int fillColor = ContextCompat.getColor(getContext(), ColorRes.RADIUS_FILL);
		final int tint = ContextCompat.getColor(getContext(), ColorRes.LOCATION_TINT);
		// mutate() gives this drawable its own state, so recolouring the body layer doesn't change
		// other uses of the same resource.
		final LayerDrawable markerBackground =
				(LayerDrawable) AppCompatResources.getDrawable(getContext(),
																DrawableRes.MARKER_BACKGROUND)
						.mutate();

		final GradientDrawable markerRoot =
				(GradientDrawable) markerBackground.findDrawableByLayerId(IdRes.MARKER_BODY);
		markerRoot.setColor(fillColor);

		// Marker size is in dp and is scaled by density into a square bitmap. For example, size 12
		// at density 2.5 gives a 30 x 30 px icon. This bitmap is also the base for the bearing
		// pointers in addStopMarkers.
		final Bitmap stopBitmap =
				UiUtils.drawableToBitmap(markerBackground, (int) (markerSize * density),
										 (int) (markerSize * density));
		final BitmapDescriptor stopDescriptor = BitmapDescriptorFactory.fromBitmap(stopBitmap);
		final Drawable locationIcon =
				AppCompatResources.getDrawable(getContext(), DrawableRes.LOCATION_ICON);
		DrawableCompat.setTint(locationIcon, tint);
		final BitmapDescriptor descriptor =
				UiUtils.createMarkerIcon(locationIcon, markerSize + 7, markerSize + 7);

		final MarkerIconFactory iconFactory = new MarkerIconFactory(getContext());

		// applyMarkerStyle changes the shared factory's state, so each style call has to come
		// right before its matching createIcon.
		iconFactory.applyMarkerStyle(ORIGIN + 1);
		markerA.icon =
				BitmapDescriptorFactory.fromBitmap(iconFactory.createIcon(
						getString(StringRes.origin_label)));

		iconFactory.applyMarkerStyle(DESTINATION + 1);
		markerB.icon =
				BitmapDescriptorFactory.fromBitmap(iconFactory.createIcon(
				getString(StringRes.destination_label)));

		// Only the stop ids of the favourites are needed to load their Stop rows in one call.
		final List<FavStop> favStops = CityBusApplication.getDatabase().getFavStops();
		final ArrayList<Long> stopIds = new ArrayList<>(favStops.size());
		for (final FavStop favStop : favStops) {
			stopIds.add(favStop.getStopId());
		}

		// Favourite stops get markers at z-index 1 up front, which keeps them out of the
		// zoom-based hiding.
		for (final Stop stop : CityBusApplication.getDatabase().getStopsByIds(stopIds)) {
			final Marker marker = controller.addMarker(new MarkerOptions()
																  .position(stop.getPosition())
																  .icon(descriptor)
																  .alpha(1f)
																  .zIndex(1f)
																  .anchor(0.5f, 0.5f));
			stopMarkers.put(stop.getId(), marker);
		}

		// Registered after the marker icons are built, because MarkerHolder.show passes icon into
		// the new marker.
		viewModel.originLatLng.observe(getViewLifecycleOwner(),
									   latLng -> updatePointA(map, latLng));
		viewModel.destinationLatLng.observe(getViewLifecycleOwner(),
											latLng -> updatePointB(map, latLng));

		map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {
			@Override
			public void onMarkerDragStart(final Marker marker) {

			}

			@Override
			public void onMarkerDrag(final Marker marker) {
				// Any marker other than the origin marker is treated as the destination. Only the
				// two point markers are draggable.
				final MarkerHolder markerHolder =
						marker.equals(markerA.marker) ? markerA : markerB;
				if (markerHolder.circle != null) {
					// The circle is hidden while the marker moves. setPoint then updates the
					// LatLng, the observer calls show, and updateCircle makes the circle visible
					// again at the new centre.
					markerHolder.circle.setVisible(false);
				}
			}

			@Override
			public void onMarkerDragEnd(final Marker marker) {
				// A null text sends the dropped position to reverse geocoding, so the box shows
				// the new address.
				setPoint(marker.equals(markerA.marker) ? ORIGIN : DESTINATION,
						 marker.getPosition(), null);
			}
		});

		// Each subscription installs a camera-idle listener. Every idle event saves the camera and
		// emits the visible bounds. subscribeOn the main thread keeps setOnCameraIdleListener on
		// the UI thread.
		Observable<LatLngBounds> observeCameraState =
				Observable.create(
								  (ObservableEmitter<LatLngBounds> emitter) -> scheduleCameraSave(
										  controller, emitter))
						.subscribeOn(AndroidSchedulers.mainThread());

		if (AppPreferences.isMapScaleEnabled()) {
			observeCameraState = observeCameraState
					.doOnNext(bounds -> onVisibleBoundsChanged(controller, bounds));
			// The move listener redraws the scale on every camera frame. The idle emission above
			// gives one last update once the camera settles.
			map.setOnCameraMoveListener(() -> refreshScaleView(controller));
			scaleView.update(map.getCameraPosition());
		}

		// Bounds are debounced by 500 ms so a fling loads stops only once. The zoom check runs on
		// the main thread because it reads the camera and hides markers. The database query runs
		// on the computation scheduler, and markers are added back on the main thread.
		disposables.add(observeCameraState.debounce(500, TimeUnit.MILLISECONDS)
								.observeOn(AndroidSchedulers.mainThread())
								.filter(latLngBounds -> shouldShowStops(controller, latLngBounds))
								.observeOn(Schedulers.computation())
								.map(latLngBounds -> CityBusApplication.getDatabase()
										.getStopsInBounds(latLngBounds))
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe(stops -> addStopMarkers(stopBitmap,fillColor,stopDescriptor,controller,stops),
										   throwable -> {}));

		// A tap fills the origin first, then the destination. Once both are set, a tap changes
		// nothing.
		map.setOnMapClickListener(latLng -> setFirstEmptyPoint(latLng));

		map.setOnMarkerClickListener(marker -> handleMarkerClick(map, marker));

		// The tutorial route is placed before the arguments are read, so points passed in by a
		// caller overwrite it.
		restoreLastRoute();

		if (getArguments() != null) {
			final LatLng positionA = getArguments().getParcelable("position_a");
			final LatLng positionB = getArguments().getParcelable("position_b");

			if (positionA != null) {
				setPoint(ORIGIN, positionA, null);
			}
			if (positionB != null) {
				setPoint(DESTINATION, positionB, null);
			}

			// With both points given, the camera is fitted to the pair with 100 px padding on each
			// side.
			if (positionA != null && positionB != null) {
				final LatLngBounds bounds =
						LatLngBounds.builder().include(positionA).include(positionB).build();
				map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100));
			}
		}
	}

	private boolean handleMarkerClick(final GoogleMap controller, final Marker marker) {
		// Tapping A or B only centres on it. Tapping any other marker, which means a stop, uses
		// its position as the next empty point. Returning true consumes the tap, so the map's
		// default marker action does not run.
		if (marker.equals(markerA.marker) || marker.equals(markerB.marker)) {
			controller.animateCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
		} else {
			setFirstEmptyPoint(marker.getPosition());
		}
		return true;
	}

	@Override
	public void onDismiss(final DialogInterface dialog) {
		// Reapplies the stored radius and zoom visibility to each existing circle once a dialog
		// reports that it was dismissed.
		if (markerA.circle != null) {
			markerA.updateCircle(map);
		}
		if (markerB.circle != null) {
			markerB.updateCircle(map);
		}
	}

	@Override
	public void onClick(final View view) {
		final int id = view.getId();

		if (id == IdRes.origin_pick) {
			centerOnPoint(ORIGIN);
		} else if (id == IdRes.destination_pick) {
			centerOnPoint(DESTINATION);
		} else if (id == IdRes.origin_clear) {
			// The text and the LatLng are both cleared. A null LatLng makes the observer remove
			// that marker and its circle.
			viewModel.originText.setValue("");
			viewModel.originLatLng.setValue(null);
		} else if (id == IdRes.destination_clear) {
			viewModel.destinationText.setValue("");
			viewModel.destinationLatLng.setValue(null);
		} else if (id == IdRes.search_config) {
			final Bundle viewBundles = ViewBundles.fromView(view);
			final RouteFilterDialog dialogFragment = new RouteFilterDialog();
			// The dialog is told to report back to this fragment. The current view's state is
			// passed in its arguments. It is shown only while state can still be committed, so the
			// call never runs after onSaveInstanceState.
			dialogFragment.setTargetFragment(this, 1);
			dialogFragment.setArguments(viewBundles);
			if (isAdded() && !getParentFragmentManager().isStateSaved()) {
				dialogFragment.show(getParentFragmentManager(), "search_config_dialog");
			}
		} else if (id == IdRes.clear_all) {
			viewModel.originText.setValue("");
			viewModel.destinationText.setValue("");
			viewModel.originLatLng.setValue(null);
			viewModel.destinationLatLng.setValue(null);
		} else if (id == IdRes.my_location_button) {
			final FragmentActivity activity = getActivity();
			if (activity == null) {
				return;
			}

			// Without either location permission a toast explains why, and no lookup is made.
			if (ContextCompat.checkSelfPermission(activity,
									   Manifest.permission.ACCESS_FINE_LOCATION) !=
					PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(activity,
											  Manifest.permission.ACCESS_COARSE_LOCATION) !=
							PackageManager.PERMISSION_GRANTED) {
				UiUtils.showCenteredToast(getContext(), getString(StringRes.location_permission_required),
								  Toast.LENGTH_LONG);
				return;
			}

			// The listener is bound to the activity, so a result that arrives after the activity
			// stops is not delivered. A known last location fills the first empty point.
			LocationServices.getFusedLocationProviderClient(activity)
					.getLastLocation()
					.addOnCompleteListener(activity,
							   task -> onLastLocation(activity, task));
		} else if (id == IdRes.swap_points) {
			swapPoints();
		} else if (id == IdRes.routes_button) {
			openRoutes();
		} else if (id == IdRes.location_toggle) {
			final FragmentActivity activity = getActivity();
			if (activity == null) {
				return;
			}
			if (ContextCompat.checkSelfPermission(activity,
									   Manifest.permission.ACCESS_FINE_LOCATION) !=
					PackageManager.PERMISSION_GRANTED &&
					ContextCompat.checkSelfPermission(activity,
											  Manifest.permission.ACCESS_COARSE_LOCATION) !=
							PackageManager.PERMISSION_GRANTED) {
				final String message = activity.getString(
						StringRes.location_permission_required);
				UiUtils.showCenteredToast(activity, message, Toast.LENGTH_LONG);
				return;
			}
			// Permission is checked just before the map is centred on the current position.
			UiUtils.locateCurrentPosition(activity, map);
		} else if (id == IdRes.zoom_in) {
			if (map != null) {
				map.animateCamera(CameraUpdateFactory.zoomIn());
			}
		} else if (id == IdRes.zoom_out) {
			if (map != null) {
				map.animateCamera(CameraUpdateFactory.zoomOut());
			}
		}
	}

	private void setPoint(final int markerName, final LatLng location,
						  final String text) {
		(markerName == ORIGIN ? viewModel.originLatLng : viewModel.destinationLatLng).setValue(location);

		// A null text means the point came from the map or from the device location. The address
		// is then looked up through reverseGeocode instead of using a typed title.
		if (text == null) {
			viewModel.reverseGeocode(location, markerName);
		} else {
			(markerName == ORIGIN ? viewModel.originText : viewModel.destinationText).setValue(text);
		}
		if (map != null) {
			// Widens the visible region just enough to include the new point, so a point already
			// on screen causes only a small reframe.
			final LatLngBounds bounds =
					map.getProjection()
							.getVisibleRegion()
							.latLngBounds
							.including(location);
			
			// Despite their names, these are the width and height in pixels of the area the bounds
			// are fitted into, with zero padding. At 1080 x 2340 px and density 3, the area is
			// 1080 x 1860 px, keeping 160 dp free at the bottom.
			final int paddingSize = getResources().getDisplayMetrics().widthPixels;
			final int paddingWithArrow =
					getResources().getDisplayMetrics().heightPixels -
							(int) (160 * getResources().getDisplayMetrics().density);
			map.animateCamera(
					CameraUpdateFactory.newLatLngBounds(bounds, paddingSize, paddingWithArrow, 0));
		}
	}

	/**
	 * Fills in a sample route only while the search tutorial is due, so the showcase has two
	 * points to point at.
	 */
	private void restoreLastRoute() {
		final FragmentActivity activity = getActivity();
		final View view = getView();
		if (activity == null || view == null) {
			return;
		}
		final ShowcaseTutorial showcaseTutorial = ((MainActivity) activity).getShowcase();

		if (!showcaseTutorial.shouldShowSearchStart()) {
			return;
		}

		final CityDataStore dataStore = CityBusApplication.getDatabase();
		// Takes the stop ids of the first default route of the city for direction 1, and picks the
		// stops a third and two thirds of the way along. With 9 stops, these are the stops at
		// index 3 and index 6.
		final ArrayList<Long> areas =
				dataStore.findFirstRoute(CityBusApplication.getSelectedCity().getDefaultRoutes()).getStopIds((byte) 1);
		setPoint(ORIGIN, dataStore.getStop(areas.get(areas.size() / 3)).getPosition(), null);
		setPoint(DESTINATION, dataStore.getStop(areas.get(areas.size() * 2 / 3)).getPosition(),
				 null);

		showcaseTutorial.showSearchStep(view.findViewById(IdRes.top_panel), this);
	}

	private void updateMyLocationEnabled(final GoogleMap map, final Boolean enabled) {
		locationIcon.setImageResource(
				enabled ? DrawableRes.LOCATION_ON : DrawableRes.LOCATION_OFF);
		// Turning the location layer on or off follows loading. loading is only set to true after
		// a permission grant or check.
		map.setMyLocationEnabled(enabled);
	}

	private void applyMarkerSize(final GoogleMap map, final Integer limit) {
		// A radius change from the view model resizes both circles and rechecks at what zoom they
		// show.
		markerA.setRadius(limit, map);
		markerB.setRadius(limit, map);
	}

	private void onCameraChanged(final GoogleMap map, final CameraPosition position) {
		markerA.updateCircle(map);
		markerB.updateCircle(map);
		// Saving the camera on each idle sets this LiveData to the current position. The equality
		// check keeps that from starting a new animation that would loop back here.
		if (position == null || map.getCameraPosition().equals(position)) {
			return;
		}
		map.animateCamera(CameraUpdateFactory.newCameraPosition(position));
	}

	private void updatePointA(final GoogleMap map, final LatLng latLng) {
		// null means the point was cleared, so the marker and circle are removed rather than
		// moved.
		if (latLng == null) {
			markerA.clear();
			return;
		}
		markerA.show(latLng, map, getContext());
	}

	private void updatePointB(final GoogleMap map, final LatLng latLng) {
		if (latLng == null) {
			markerB.clear();
			return;
		}
		markerB.show(latLng, map, getContext());
	}

	private void saveCameraAndBounds(final GoogleMap controller,
									 final ObservableEmitter<LatLngBounds> emitter) {
		// The camera is stored in the view model first, and the visible bounds are then emitted
		// into the stop-loading stream.
		viewModel.cameraPosition.setValue(controller.getCameraPosition());
		emitter.onNext(controller.getProjection().getVisibleRegion().latLngBounds);
	}

	private void scheduleCameraSave(final GoogleMap controller,
									final ObservableEmitter<LatLngBounds> emitter) {
		// Each call replaces any earlier idle listener on the map, so only the latest subscription
		// receives events.
		controller.setOnCameraIdleListener(() -> saveCameraAndBounds(controller, emitter));
	}

	private void onVisibleBoundsChanged(final GoogleMap map, final LatLngBounds bounds) {
		// The bounds are not used. Only the current camera drives the scale.
		scaleView.update(map.getCameraPosition());
	}

	private void refreshScaleView(final GoogleMap map) {
		scaleView.update(map.getCameraPosition());
	}

	// Stops are loaded only above zoom level 15; below it the loaded ones are hidden
	private boolean shouldShowStops(final GoogleMap map, final LatLngBounds bounds) {
		// Exactly 15 counts as too far out. A zoom of 15.0 hides the loaded stops, while 15.5 lets
		// the bounds go on to the query.
		final boolean tooSmall = map.getCameraPosition().zoom <= 15;
		if (tooSmall) {
			hideStopMarkers();
		}
		return !tooSmall;
	}

	private void addStopMarkers(Bitmap originalMarkerIcon,int radiusFillColor,BitmapDescriptor bitmapDescriptor, GoogleMap controller, List<Stop> stops) {
		// All markers below z-index 1 are hidden first, and then only the stops in the new result
		// are shown. Markers outside the bounds stay in the cache, hidden, for later reuse.
		hideStopMarkers();
		for (final Stop stop : stops) {
			final long stopId = stop.getId();
			// A favourite stop is found here under its own id. It is just made visible and keeps
			// its favourite icon and z-index.
			final Marker existingMarker = stopMarkers.get(stopId);
			if (existingMarker == null) {
				BitmapDescriptor stopIcon = bitmapDescriptor;
				// A pointer bitmap is built per stop, only the first time that stop is added.
				// Stops without a bearing share the plain descriptor.
				if (useStopIcons && stop.hasBearing()) {
					final Bitmap stopBitmap =
							MarkerIconFactory.createPointerBitmap(originalMarkerIcon,
																  radiusFillColor,
																  stop.getDir());
					stopIcon = BitmapDescriptorFactory.fromBitmap(stopBitmap);
				}
				final Marker marker = controller.addMarker(new MarkerOptions()
																	  .position(stop.getPosition())
																	  .icon(stopIcon)
																	  .zIndex(0f)
																	  .anchor(0.5f, 0.5f)
																	  .visible(true));
				stopMarkers.put(stopId, marker);
			} else {
				existingMarker.setVisible(true);
			}
		}
	}

	private void hideStopMarkers() {
		for (int index = 0; index < stopMarkers.size(); index++) {
			final Marker marker = stopMarkers.valueAt(index);
			// Only markers with z-index below 1 are hidden; the favourite-stop markers added at
			// z-index 1 stay visible at every zoom.
			if (marker.isVisible() && marker.getZIndex() < 1) {
				marker.setVisible(false);
			}
		}
	}

	/**
	 * Runs on the io scheduler set in bindItemClicks. Tasks.await blocks until fetchPlace
	 * completes, and it must not be called on the main thread. Only place predictions lack
	 * coordinates, so only they are fetched, and only the name and position fields are asked for.
	 */
	private Observable<SearchItem2> resolvePlace(final SearchItem2 searchItem) throws Exception {
		if (searchItem.type == SuggestionAdapter.TYPE_PLACE) {
			final List<Place.Field> placeFields =
					Arrays.asList(Place.Field.NAME, Place.Field.LAT_LNG);
			final FetchPlaceRequest request =
					FetchPlaceRequest.builder(searchItem.placeId, placeFields)
							.setSessionToken(viewModel.getSessionToken())
							.build();
			return Observable.just((FetchPlaceResponse) Tasks.await(placesClient.fetchPlace(request)))
					.map(response -> {
						searchItem.latLng = response.getPlace().getLatLng();
						return searchItem;
					});
		}
		return Observable.just(searchItem);
	}

	private void onSuggestionPicked(final AutoCompleteTextView view, final SearchItem2 searchItem) {
		// This entry sets no point and only touches the view model's session token. Its text stays
		// in the box because toString returns its subtitle, which holds the typed query.
		if (searchItem.type == SuggestionAdapter.TYPE_CURRENT_LOCATION) {
			viewModel.getSessionToken();
			return;
		}

		final int point = view.getId() == IdRes.origin_input ? ORIGIN : DESTINATION;
		setPoint(point, searchItem.latLng, searchItem.title);

		UiUtils.hideKeyboard(view);
		// After a place is fetched with the session token, the session is reset so the next search
		// starts a new one.
		if (searchItem.type == SuggestionAdapter.TYPE_PLACE) {
			viewModel.resetSession();
		}
	}

	private void showSearchError(final Throwable throwable) {
		UiUtils.showCenteredToast(getContext(), getString(StringRes.search_error), Toast.LENGTH_LONG);
	}

	/**
	 * Runs on the io scheduler. The address list is always queried. The stop list is queried only
	 * for queries of at least 3 characters, so "ab" yields no stops. Place predictions are added
	 * only while a session token exists.
	 */
	private Observable<List<SearchItem2>> searchSuggestions(final String query) throws Exception {
		final Observable<List<SearchItem2>> addresses =
				Observable.just(CityBusApplication.getDatabase().searchItems(query))
						.map(this::toSearchResults);
		final Observable<List<SearchItem2>> stops =
				query.length() < 3 ?
						Observable.just(new ArrayList<>()) :
						Observable.just(CityBusApplication.getDatabase().searchStops(query))
								.map(searchedStops -> toStopResults(query, searchedStops));

		// The token is read directly here, but getSessionToken is used when building the request
		// itself.
		if (viewModel.sessionToken != null) {
			final FindAutocompletePredictionsRequest request = buildPredictionRequest(query);
			final Observable<List<SearchItem2>> placePredictions =
					Observable.just((FindAutocompletePredictionsResponse) Tasks.await(
									placesClient.findAutocompletePredictions(request)))
							.map(predictions -> {
								final List<SearchItem2> searchItems = new ArrayList<>();
								for (final AutocompletePrediction prediction :
										predictions.getAutocompletePredictions()) {
									// getPrimaryText(null) and getSecondaryText(null) return the
									// text without style spans. It is then turned into plain
									// strings for display.
									final SearchItem2 item = new SearchItem2(prediction.getPlaceId(),
																			 prediction.getPrimaryText(
																					 null).toString(),
																			 prediction.getSecondaryText(
																					 null).toString());
									searchItems.add(item);
								}
								return searchItems;
							});
			// The list is built in a fixed order: addresses, then stops, then places. The address
			// list is extended in place and returned.
			return Observable.zip(addresses, stops, placePredictions, (items, searched, places) -> {
				items.addAll(searched);
				items.addAll(places);
				return items;
			});
		}

		return Observable.zip(addresses, stops, (items, searched) -> {
			items.addAll(searched);
			return items;
		});
	}

	private List<SearchItem2> toSearchResults(final List<SearchItem> searched) {
		final List<SearchItem2> converted = new ArrayList<>();
		for (final SearchItem item : searched) {
			converted.add(new SearchItem2(item.getAddress(),
										  getString(StringRes.address_label),
										  item.getPosition(),
										  item.getType()));
		}
		return converted;
	}

	private List<SearchItem2> toStopResults(final String query, final List<Stop> searched) {
		final List<SearchItem2> converted = new ArrayList<>();
		for (final Stop item : searched) {
			converted.add(new SearchItem2(item.getName(),
										  getString(StringRes.stop_label),
										  item.getPosition(),
										  SuggestionAdapter.TYPE_STOP));
		}
		// The current-location entry appears only when no Places session is active and the view
		// model allows a search. Its subtitle keeps the query.
		if (viewModel.sessionToken == null && viewModel.canSearch()) {
			converted.add(new SearchItem2(getString(StringRes.current_location), query));
		}
		return converted;
	}

	private FindAutocompletePredictionsRequest buildPredictionRequest(final String query) {
		// Predictions are limited to the selected city's bounds, its country code and address
		// results. Every request carries the session token, so each keystroke counts toward one
		// session.
		return FindAutocompletePredictionsRequest.builder()
				.setLocationRestriction(searchBounds)
				.setCountry(CityBusApplication.getSelectedCity().getCountryCode())
				.setTypeFilter(TypeFilter.ADDRESS)
				.setSessionToken(viewModel.getSessionToken())
				.setQuery(query)
				.build();
	}

	private void showSuggestions(final AutoCompleteTextView view,
								 final List<SearchItem2> items) {
		// Each result set gets a new adapter. The text field's own filtering would otherwise
		// rematch the items against the typed text.
		view.setAdapter(new SuggestionAdapter(getContext(), LayoutRes.suggestion_item, items));
		final String text = view.getText().toString();
		// The list is hidden only when the single result is exactly what the box holds. For
		// example, after "Main St" is picked, the box shows "Main St" and the only match has that
		// title, so the dropdown doesn't reopen.
		if (items.size() != 1 || !text.equals(items.get(0).title)) {
			view.showDropDown();
		} else {
			view.dismissDropDown();
		}
	}

	private void onSuggestionError(final AutoCompleteTextView view, final Throwable throwable) {
		view.dismissDropDown();
		UiUtils.showCenteredToast(getContext(), getString(StringRes.search_error), Toast.LENGTH_LONG);
	}

	/**
	 * The text argument is not read. The decision uses the view's current text. It searches when
	 * the box differs from the saved point text, or when it is focused and empty. Text written
	 * back by the LiveData observer equals the saved value, so it starts no search.
	 */
	private boolean shouldSearch(final AutoCompleteTextView view, final String text) {
		final String savedText = (view.getId() == IdRes.origin_input ?
				viewModel.originText : viewModel.destinationText).getValue();
		return !view.getText().toString().equals(savedText) ||
				view.hasFocus() && view.getText().length() == 0;
	}

	private void bindItemClicks(final AutoCompleteTextView view) {
		// The clicked row is looked up in the current adapter by position. A place is resolved off
		// the main thread, and the point is set back on it. doOnError shows the toast, and retry
		// resubscribes, so one failed fetch doesn't end the click handling for this box.
		final Observable<SearchItem2> itemSelections =
				RxAutoCompleteTextView.itemClickEvents(view)
						.map(event -> (SearchItem2) view.getAdapter()
								.getItem(event.getPosition()))
						.observeOn(Schedulers.io())
						.flatMap(this::resolvePlace)
						.observeOn(AndroidSchedulers.mainThread())
						.doOnError(this::showSearchError)
						.retry();

		disposables.add(itemSelections.subscribe(
				searchItem -> onSuggestionPicked(view, searchItem),
				throwable -> showSearchError(throwable)));
	}

	private void bindTextSearch(final AutoCompleteTextView view) {
		// Setting the same text again on focus raises a new textChanges event, so shouldSearch can
		// decide again. For example, an empty box that gains focus gets its suggestions.
		view.setOnFocusChangeListener((v, hasFocus) -> {
			if (hasFocus) {
				view.setText(view.getText());
			}
		});
		final Observable<CharSequence> inputs =
				RxTextView.textChanges(view);
		final Observable<List<SearchItem2>> suggestions =
				inputs.debounce(500, TimeUnit.MILLISECONDS)
						.observeOn(AndroidSchedulers.mainThread())
						.map(CharSequence::toString)
						.filter(query -> shouldSearch(view, query))
						.observeOn(Schedulers.io())
						.flatMap(this::searchSuggestions)
						.observeOn(AndroidSchedulers.mainThread())
						.retry();
		disposables.add(
				suggestions.subscribe(items -> showSuggestions(view, items),
									  throwable -> onSuggestionError(view, throwable)));
	}

	private void swapPoints() {
		// Points are swapped only when both markers exist. The origin values are copied before
		// they are overwritten, and each observer then moves its own marker.
		if (markerA.marker != null && markerB.marker != null) {
			final String textA = viewModel.originText.getValue();
			final LatLng latLngA = viewModel.originLatLng.getValue();

			viewModel.originText.setValue(viewModel.destinationText.getValue());
			viewModel.originLatLng.setValue(viewModel.destinationLatLng.getValue());

			viewModel.destinationText.setValue(textA);
			viewModel.destinationLatLng.setValue(latLngA);
		}
	}

	private void centerOnPoint(final int markerName) {
		final LatLng center =
				(markerName == ORIGIN ? viewModel.originLatLng : viewModel.destinationLatLng).getValue();

		// Nothing happens when the map is not ready or the point is not set.
		if (map != null && center != null) {
			map.animateCamera(CameraUpdateFactory.newLatLng(center));
		}
	}

	public void openRoutes() {
		final LatLng latLngA = viewModel.originLatLng.getValue();
		final LatLng latLngB = viewModel.destinationLatLng.getValue();
		// Both coordinates are required. The address strings may be null, for example while
		// reverse geocoding is still running.
		if (latLngA != null && latLngB != null) {
			final Bundle arguments = new Bundle();
			arguments.putParcelable("position_a", latLngA);
			arguments.putParcelable("position_b", latLngB);

			arguments.putString("address_a",
								viewModel.originText.getValue());
			arguments.putString("address_b",
								viewModel.destinationText.getValue());

			final Fragment fragment = new SearchResultsFragment();
			fragment.setArguments(arguments);

			// The transaction is committed only while the fragment is attached and its state is
			// not yet saved. Otherwise commit would throw.
			if (isAdded() && !getParentFragmentManager().isStateSaved()) {
				getParentFragmentManager().beginTransaction()
						.replace(IdRes.fragment_container, fragment, PLACES_SEARCH_DIALOG)
						.addToBackStack(PLACES_SEARCH_DIALOG)
						.commit();
			}
		} else {
			UiUtils.showCenteredToast(getContext(), getString(StringRes.route_requires_points),
							  Toast.LENGTH_SHORT);
		}
	}

	public void setFirstEmptyPoint(final LatLng latLng) {
		if (viewModel.originLatLng.getValue() == null) {
			setPoint(ORIGIN, latLng, null);
		} else {
			if (viewModel.destinationLatLng.getValue() == null) {
				setPoint(DESTINATION, latLng, null);
			}
		}
	}

	/**
	 * Returns true, consuming the long press, only after showing the permission toast. With a
	 * permission granted it returns false, leaving the press unhandled.
	 */
	private boolean onLocationLongClick(final View view) {
		final FragmentActivity activity = getActivity();
		if (activity == null) {
			return false;
		}

		if (ContextCompat.checkSelfPermission(activity,
								   Manifest.permission.ACCESS_FINE_LOCATION) !=
				PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(activity,
										  Manifest.permission.ACCESS_COARSE_LOCATION) !=
						PackageManager.PERMISSION_GRANTED) {
			UiUtils.showCenteredToast(activity, activity.getString(StringRes.location_permission_required), Toast.LENGTH_LONG);
			return true;
		}
		return false;
	}

	private void onLastLocation(final FragmentActivity activity, final Task<Location> task) {
		// A successful task can still have a null result when no last location is known. That case
		// takes the same path as a failure: a toast, followed by the location-enable check.
		if (task.isSuccessful() && task.getResult() != null) {
			final Location location = task.getResult();
			setFirstEmptyPoint(new LatLng(location.getLatitude(), location.getLongitude()));
		} else {
			UiUtils.showCenteredToast(getContext(),
							  getString(StringRes.location_unavailable), Toast.LENGTH_SHORT);
			UiUtils.ensureLocationEnabled(activity);
		}
	}

	private void onPermissionResult(final Map<String, Boolean> permissions) {
		// Granting either the fine or the coarse permission is enough to go on.
		if (permissions.containsValue(Boolean.TRUE)) {
			checkLocationSettings();
		}
	}

	private void checkLocationSettings() {
		// The last location is looked up only if loading is not yet true and the preference asks
		// for the current location as the start point. loading is then set to true in every case,
		// which turns the map's location layer on through its observer.
		if (!viewModel.loading.getValue() && AppPreferences.isSearchMyLocationAsStartPoint()) {
			final FragmentActivity activity = getActivity();
			if (activity == null) {
				return;
			}
			LocationServices.getFusedLocationProviderClient(activity)
					.getLastLocation()
					.addOnCompleteListener(task -> onLocationResult(activity, task));
		}
		viewModel.loading.setValue(true);
	}

	/**
	 * This listener is not bound to the activity, unlike the one used for the button. It fills the
	 * first empty point in the same way.
	 */
	private void onLocationResult(final FragmentActivity activity, final Task<Location> task) {
		if (task.isSuccessful() && task.getResult() != null) {
			final Location location = task.getResult();
			setFirstEmptyPoint(new LatLng(location.getLatitude(), location.getLongitude()));
		} else {
			final String message = activity.getString(StringRes.location_unavailable);
			UiUtils.showCenteredToast(activity, message, Toast.LENGTH_SHORT);
			UiUtils.ensureLocationEnabled(activity);
		}
	}

	/**
	 * A single suggestion row. type decides which constructor ran and which fields are set: a
	 * place has a placeId and gets latLng only after resolvePlace, addresses and stops carry
	 * latLng from the start, and the current-location entry has neither.
	 */
	private static class SearchItem2 {
		final String title;
		final String subtitle;
		final int type;
		LatLng latLng;
		String placeId;

		SearchItem2(final String placeId, final String title,
				   final String subtitle) {
			this.type = SuggestionAdapter.TYPE_PLACE;
			this.placeId = placeId;
			this.title = title;
			this.subtitle = subtitle;
		}

		@Override
		public String toString() {
			// The text field fills the box from toString when a row is chosen. The
			// current-location row therefore puts back the typed query held in subtitle, and every
			// other row puts its title.
			return type == SuggestionAdapter.TYPE_CURRENT_LOCATION ? subtitle : title;
		}

		SearchItem2(final String title, final String subtitle, final LatLng latLng,
				   final int type) {
			this.type = type;
			this.title = title;
			this.subtitle = subtitle;
			this.latLng = latLng;
		}

		SearchItem2(final String title, final String subtitle) {
			this.type = SuggestionAdapter.TYPE_CURRENT_LOCATION;
			this.title = title;
			this.subtitle = subtitle;
		}
	}

	/**
	 * Draws each suggestion row with an icon chosen by type. The type constants are shared with
	 * SearchItem2 and the search methods.
	 */
	private static class SuggestionAdapter extends ArrayAdapter<SearchItem2> {

		/**
		 * Type values compared with SearchItem2.type. TYPE_ADDRESS and any other database type
		 * come from SearchItem.getType, while the other three are assigned in this file.
		 */
		private static final int TYPE_ADDRESS = 1;
		private static final int TYPE_STOP = 3;
		private static final int TYPE_PLACE = 4;
		private static final int TYPE_CURRENT_LOCATION = 5;

		private final List<SearchItem2> items;
		private final int layoutRes;
		private final Context context;

		SuggestionAdapter(Context context, int resource, List<SearchItem2> items) {
			super(context, resource, items);
			this.context = context;
			this.layoutRes = resource;
			this.items = items;
		}

		@Override
		public View getView(int position, final View convertView,
							final ViewGroup parent) {
			View rowView;

			// Recycled rows are reused, so each branch below sets every view it touches again.
			if (convertView == null) {
				final LayoutInflater inflater = LayoutInflater.from(context);
				rowView = inflater.inflate(layoutRes, parent, false);
			} else {
				rowView = convertView;
			}

			final TextView title = rowView.findViewById(IdRes.title);
			final TextView subtitle = rowView.findViewById(IdRes.subtitle);
			final ImageView icon = rowView.findViewById(IdRes.icon);

			SearchItem2 searchItem = items.get(position);

			title.setText(searchItem.title);
			// The current-location row shows a disabled title and hides its subtitle, which holds
			// only the typed query.
			title.setEnabled(searchItem.type != TYPE_CURRENT_LOCATION);
			final boolean showSubtitle = !TextUtils.isEmpty(searchItem.subtitle) &&
					searchItem.type != TYPE_CURRENT_LOCATION;
			subtitle.setText(showSubtitle ? searchItem.subtitle : "");
			subtitle.setVisibility(showSubtitle ? View.VISIBLE : View.GONE);

			if (searchItem.type == TYPE_PLACE) {
				icon.setImageResource(DrawableRes.PLACE_ICON);
			} else if (searchItem.type == TYPE_STOP) {
				icon.setImageResource(DrawableRes.STOP_ICON);
			}

			else if (searchItem.type == TYPE_CURRENT_LOCATION) {
				final Drawable iconDrawable =
						AppCompatResources.getDrawable(context, DrawableRes.CLEAR_ICON);
				iconDrawable.setTint(ContextCompat.getColor(context, ColorRes.CLEAR_TINT));
				icon.setImageDrawable(iconDrawable);
			} else {
				// Rows of TYPE_ADDRESS get the origin pin. Any other type left at this point gets
				// the destination pin.
				icon.setImageResource(searchItem.type == TYPE_ADDRESS ? DrawableRes.ORIGIN_PIN
																	  : DrawableRes.DESTINATION_PIN);
			}

			return rowView;
		}
	}

	/**
	 * Holds one point's draggable marker and radius circle. Both stay null until the first show
	 * and return to null after clear, which makes the next show create them again.
	 */
	private static class MarkerHolder {

		/**
		 * Colour resource for the circle fill. The stroke uses the same colour at alpha 64 out of
		 * 255.
		 */
		int colorRes;

		Marker marker;
		Circle circle;
		/**
		 * Set in onMapReady before the LatLng observers are registered, and used only when a new
		 * marker is created.
		 */
		BitmapDescriptor icon;

		/**
		 * The radius starts from the preference default until the view model's search radius
		 * replaces it.
		 */
		int radius = AppPreferences.getSearchRadiusValue();

		MarkerHolder(final int colorRes) {
			this.colorRes = colorRes;
		}

		public void clear() {
			if (marker != null) {
				marker.remove();
				// The references are nulled so show creates fresh objects rather than moving
				// removed ones.
				marker = null;
			}
			if (circle != null) {
				circle.remove();
				circle = null;
			}
		}

		// The larger the radius, the further out the circle stays visible
		void updateCircle(final GoogleMap controller) {
			if (circle != null) {
				circle.setRadius(radius);
				// The circle is visible when zoom > 14.2 - log2(radius / 100). At a radius of 100
				// that means above 14.2, at 400 above 12.2, and at 50 above 15.2.
				circle.setVisible(controller.getCameraPosition().zoom > 14.2 -
						Math.log(radius / 100.0F) /
								Math.log(2));
			}
		}

		void show(final LatLng position, final GoogleMap controller,
				  final Context context) {
			// Returns without doing anything when the map or context is not ready, or when the
			// position was cleared.
			if (position == null || controller == null || context == null) {
				return;
			}

			if (marker == null) {
				marker = controller.addMarker(new MarkerOptions().position(position)
													  .draggable(true)
													  .anchor(0.5f, 0.5f)
													  .icon(icon)
													  .alpha(1f));
			} else {
				marker.setPosition(position);
			}

			// The circle is created once with the current radius. Later calls only move its
			// centre, and updateCircle then applies the radius and zoom visibility.
			if (circle == null) {
				final int circleFillColor = ContextCompat.getColor(context, colorRes);
				final int circleStrokeColor = ColorUtils.setAlphaComponent(circleFillColor, 64);
				circle = controller.addCircle(new CircleOptions().center(position)
													  .radius(radius)
													  .strokeWidth(0)
													  .fillColor(circleFillColor)
													  .strokeColor(circleStrokeColor));
			} else {
				circle.setCenter(position);
			}

			updateCircle(controller);
		}

		void setRadius(final int radius, final GoogleMap controller) {
			// The radius is stored first, so markers created later also use it. It is applied at
			// once to any existing circle.
			this.radius = radius;
			updateCircle(controller);
		}
	}
}
