/*
 * Reads a journey and the trip's two endpoint coordinates from the arguments in onCreate, then on
 * each resume attaches a new map fragment whose ready callback does all the drawing. onMapReady
 * applies the map preferences and builds the stop icons. It then draws each ride segment, one or
 * two when the journey has a transfer, as a solid ridden part between dimmed dashed context lines.
 * It fits the camera to those points plus the endpoints, adds A and B markers with dotted walking
 * lines, and finally places stop markers styled by their position relative to boarding and
 * alighting. findCommonStops supplies the stop ids both rides share around the transfer, so the
 * first ride skips them and the second highlights them.
 */
package app.routes.ui;

import res.ColorRes;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.MapStyleIds;
import res.StringRes;

import com.google.maps.android.SphericalUtil;

import app.ui.ViewBundles;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolylineOptions;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import app.util.AppPreferences;
import app.util.MarkerIconFactory;
import app.util.UiUtils;

import androidx.appcompat.content.res.AppCompatResources;

import androidx.collection.LongSparseArray;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.Journey;
import ua.in.citybus.model.Route;
import ua.in.citybus.model.RoutePath;
import ua.in.citybus.model.RoutePoint;
import ua.in.citybus.model.Stop;
import ua.in.citybus.model.StopTiming;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Renders a found route on a map shown in a dialog.
 * Shows the bus route highlighted, plus the two pedestrian walking paths from the
 * start/end coordinates to the boarding/alighting stops.
 */
public class RoutesMapFragment extends ViewBundles implements OnMapReadyCallback, View.OnClickListener {

	/**
	 * The journey comes from the "route_found" argument; positionA and positionB are where the
	 * walk starts and where it ends.
	 */
	private Journey routeSearch;
	private LatLng positionA;
	private LatLng positionB;

	/**
	 * Built by createMarkerIcons on each map-ready callback and nulled in onDestroyView; they are
	 * only valid while the view exists.
	 */
	private BitmapDescriptor iconBoarding;
	private BitmapDescriptor iconFaded;
	private BitmapDescriptor iconBetween;
	private BitmapDescriptor iconAlighting;
	private BitmapDescriptor iconFadedOther;

	private float density;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		routeSearch = args.getParcelable("route_found");
		positionA = args.getParcelable("position_a");
		positionB = args.getParcelable("position_b");
		// Density is used only to size the padding that shrinks the faded icons.
		density = UiUtils.getDensity(null);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return LayoutInflater.from(getActivity()).inflate(LayoutRes.fragment_routes_map, container, false);
	}

	@Override
	public void onDestroyView() {
		iconBoarding = null;
		iconAlighting = null;
		iconBetween = null;
		iconFaded = null;
		iconFadedOther = null;
		super.onDestroyView();
	}

	/**
	 * The points always include positionA and positionB here, which LatLngBounds.Builder needs
	 * because build throws on an empty builder; 40 is the pixel padding kept around the bounds.
	 */
	private CameraUpdate buildBounds(List<LatLng> points) {
		LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
		for (int i = 0; i < points.size(); i++) {
			boundsBuilder.include(points.get(i));
		}
		return CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), 40);
	}

	/**
	 * A two-point straight dotted line, so it shows direction to a stop, not a street-following
	 * walk; zIndex 1 matches the solid route line.
	 */
	private PolylineOptions buildWalkLine(LatLng start, LatLng end, int color) {
		return new PolylineOptions()
			.add(start)
			.add(end)
			.pattern(Collections.singletonList(new Dot()))
			.zIndex(1f)
			.color(ContextCompat.getColor(getContext(), color))
			.width(AppPreferences.getKeyPolylineWidth());
	}

	/**
	 * One LayerDrawable is mutated between createMarkerIcon calls, so order matters: the three
	 * full icons are rendered with an opaque ring before the ring is hidden and the fill alpha
	 * lowered for the two faded icons.
	 */
	private void createMarkerIcons() {
		int markerSize = AppPreferences.getStopSize();
		int padding = (int) Math.ceil(2 / density);

		LayerDrawable markerBase = (LayerDrawable) AppCompatResources.getDrawable(getContext(), DrawableRes.marker_base);
		GradientDrawable fillShape = (GradientDrawable) markerBase.findDrawableByLayerId(IdRes.layer_fill);
		GradientDrawable ringShape = (GradientDrawable) markerBase.findDrawableByLayerId(IdRes.layer_ring);

		ringShape.setAlpha(255);
		fillShape.setColor(ContextCompat.getColor(getContext(), ColorRes.colorBoarding));
		iconBoarding = UiUtils.createMarkerIcon(markerBase, markerSize, markerSize);
		fillShape.setColor(ContextCompat.getColor(getContext(), ColorRes.colorAlighting));
		iconAlighting = UiUtils.createMarkerIcon(markerBase, markerSize, markerSize);
		fillShape.setColor(ContextCompat.getColor(getContext(), ColorRes.colorBetween));
		iconBetween = UiUtils.createMarkerIcon(markerBase, markerSize, markerSize);

		// Example: stop size 12 at density 2 gives padding ceil(1.0) = 1 and a faded size of 12 -
		// 2 - 1 = 9; at density 3 the padding is ceil(0.67) = 1 as well.
		int markerSizeFaded = markerSize - 2 - padding;
		ringShape.setAlpha(0);
		fillShape.setAlpha(160);
		fillShape.setColor(ContextCompat.getColor(getContext(), ColorRes.colorBoarding));
		iconFaded = UiUtils.createMarkerIcon(markerBase, markerSizeFaded, markerSizeFaded);
		fillShape.setColor(ContextCompat.getColor(getContext(), ColorRes.colorAlighting));
		iconFadedOther = UiUtils.createMarkerIcon(markerBase, markerSizeFaded, markerSizeFaded);
	}

	@Override
	public void onMapReady(GoogleMap map) {
		// The map callback is asynchronous and may arrive after the view is gone; drawing is
		// skipped then.
		if (getView() == null) return;

		map.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), AppPreferences.isMapPoiEnabled() ? MapStyleIds.map_style_poi : MapStyleIds.map_style_no_poi));
		map.setMapType(AppPreferences.getMapType());
		map.setTrafficEnabled(AppPreferences.isMapTrafficEnabled());
		map.getUiSettings().setRotateGesturesEnabled(AppPreferences.isMapRotationEnabled());
		map.getUiSettings().setTiltGesturesEnabled(AppPreferences.isMapRotationEnabled());
		map.getUiSettings().setMapToolbarEnabled(false);
		map.setMapColorScheme(AppPreferences.getThemeMode());

		// Returning true consumes the click, replacing default marker behaviour with showing the
		// info window and an instant, unanimated camera move.
		map.setOnMarkerClickListener(gesture -> {
			gesture.showInfoWindow();
			map.moveCamera(CameraUpdateFactory.newLatLng(gesture.getPosition()));
			return true;
		});

		createMarkerIcons();

		// Plot this route on the map
		List<LatLng> boundsPoints = drawRouteSegment(map, 0).getPoints();
		if (routeSearch.isTransfer()) {
			boundsPoints.addAll(drawRouteSegment(map, 1).getPoints());
		}
		boundsPoints.add(positionA);
		boundsPoints.add(positionB);
		map.animateCamera(buildBounds(boundsPoints));

		// Create two map markers to show origin and destination on the map
		// Add two pedestrian lines that connect origin to start stop, and end stop to destination
		MarkerIconFactory iconFactory = new MarkerIconFactory(CityBusApplication.getInstance());

		// A and B get separate styles so the two endpoint markers can be told apart; they sit at
		// zIndex 3, above all stop markers and lines.
		iconFactory.applyMarkerStyle(1);
		BitmapDescriptor iconA = BitmapDescriptorFactory.fromBitmap(iconFactory.createIcon(getString(StringRes.label_a)));
		iconFactory.applyMarkerStyle(2);
		BitmapDescriptor iconB = BitmapDescriptorFactory.fromBitmap(iconFactory.createIcon(getString(StringRes.label_b)));

		map.addPolyline(buildWalkLine(positionA, routeSearch.getFromStop().getPosition(), ColorRes.colorBoarding));
		map.addMarker(new MarkerOptions().position(positionA).anchor(0.5f, 0.5f).zIndex(3).icon(iconA));
		// With a transfer, the walk to B starts from the stop where the second ride ends, not
		// where the first ride ends.
		Stop endWalk = routeSearch.isTransfer() ? routeSearch.getTransferToStop() : routeSearch.getToStop();
		map.addPolyline(buildWalkLine(positionB, endWalk.getPosition(), ColorRes.colorAlighting));
		map.addMarker(new MarkerOptions().position(positionB).anchor(0.5f, 0.5f).zIndex(3).icon(iconB));
		// A dotted connector between the two rides is drawn only when the first ride's alighting
		// stop and the second ride's boarding stop differ.
		if (routeSearch.isTransfer() && !routeSearch.getToStop().equals(routeSearch.getTransferFromStop())) {
			map.addPolyline(buildWalkLine(routeSearch.getToStop().getPosition(), routeSearch.getTransferFromStop().getPosition(), ColorRes.colorBetween));
		}

		// Show the stops on the map where this vehicle calls (board, exit, between)
		List<Long> commonStops = findCommonStops();
		addStopMarkers(map, 0, commonStops);
		if (routeSearch.isTransfer()) {
			addStopMarkers(map, 1, commonStops);
		}
	}

	/**
	 * Ride 0 is drawn dimmed outside its ridden range and skips shared stops. Ride 1 highlights
	 * shared stops and otherwise uses the other faded colour. indexFrom takes the first occurrence
	 * of the start stop and indexTo the last occurrence of the end stop, giving the widest range
	 * on looping routes. The loop index s is compared with positions in stopIds, so stopsList must
	 * come back in stopIds order.
	 */
	public void addStopMarkers(GoogleMap map, int which, List<Long> commonStops) {
		boolean fadeUnrelated = (which == 0);
		ArrayList<Long> stopIds = routeSearch.getRoute(which).getStopIds(routeSearch.getDirection(which));
		List<Stop> stopsList = CityBusApplication.getDatabase().getStopsByIds(stopIds);
		int indexFrom = stopIds.indexOf(routeSearch.getStartStop(which).getId());
		int indexTo = stopIds.lastIndexOf(routeSearch.getEndStop(which).getId());

		for (int s = 0; s < stopsList.size(); s++) {
			Stop stop = stopsList.get(s);
			BitmapDescriptor mapIcon;

			boolean isOnBothRoutes = commonStops.contains(stop.getId());
			if (fadeUnrelated && isOnBothRoutes) {
				continue;
			}
			if (s < indexFrom || s > indexTo) {
				mapIcon = fadeUnrelated ? iconFaded : (isOnBothRoutes ? iconBetween : iconFadedOther);
			} else if (s == indexFrom) {
				mapIcon = fadeUnrelated ? iconBoarding : iconBetween;
			} else if (s == indexTo) {
				// Ride 0's end stop gets the between icon only in a transfer journey; a single
				// ride, or ride 1, ends with the alighting icon.
				mapIcon = ((!routeSearch.isSingleRoute() && which != 1) ? iconBetween : iconAlighting);
			} else {
				mapIcon = fadeUnrelated ? iconBoarding : (isOnBothRoutes ? iconBetween : iconAlighting);
			}
			// Faded stops sit at zIndex 1 under the full icons at 2, so where both rides mark the
			// same spot the highlighted marker stays on top.
			float zIndex = (mapIcon.equals(iconFaded) || mapIcon.equals(iconFadedOther)) ? 1f : 2f;

			map.addMarker(new MarkerOptions()
				.title(stop.getName())
				.anchor(0.5f, 0.5f)
				.position(stop.getPosition())
				.zIndex(zIndex)
				.icon(mapIcon));
		}
	}

	/**
	 * Walks outward from the transfer pair in lockstep on both routes and stops at the first
	 * mismatch in each direction; the transfer stops themselves are never compared. Example: first
	 * route [10,20,30,40] with alighting stop 30 (index 2), second route [5,20,31,40,50] with
	 * boarding stop 31 (index 2). Going backward, 20 matches and 10 against 5 breaks. Going
	 * forward, 40 matches, then index 3 reaches the end of the first route. The result is [20,40].
	 */
	public List<Long> findCommonStops() {
		List<Long> result = new ArrayList<>();

		if (!routeSearch.isTransfer()) {
			return result;
		}

		Long currentStop;
		int indexCurrent;
		int indexNext;

		// Backward compare: from the current stop, iterate previous stops
		List<Long> routeCurrent = routeSearch.getFirstRoute().getStopIds(routeSearch.getDirection(0));
		List<Long> routeNext = routeSearch.getSecondRoute().getStopIds(routeSearch.getDirection(1));
		indexCurrent = routeCurrent.indexOf(routeSearch.getToStop().getId());
		indexNext = routeNext.indexOf(routeSearch.getTransferFromStop().getId());

		for (int f = 1; indexCurrent - f >= 0 && indexNext - f >= 0; f++) {
			currentStop = routeCurrent.get(indexCurrent - f);
			if (currentStop.equals(routeNext.get(indexNext - f))) {
				result.add(currentStop);
			} else {
				break;
			}
		}

		// Forward compare: from the current stop, iterate next stops
		for (int t = 1; indexCurrent + t < routeCurrent.size() && indexNext + t < routeNext.size(); t++) {
			currentStop = routeCurrent.get(indexCurrent + t);
			if (currentStop.equals(routeNext.get(indexNext + t))) {
				result.add(currentStop);
			} else {
				break;
			}
		}

		return result;
	}

	/**
	 * Stop codes from the direction's timings are used as segment indices into the route path, and
	 * the solid polyline is returned so the caller can frame its points.
	 */
	public PolylineOptions drawRouteSegment(GoogleMap map, int which) {
		Route segmentRoute = routeSearch.getRoute(which);
		RoutePath segmentPath = segmentRoute.getPath();

		Stop startStop = routeSearch.getStartStop(which);
		Stop endStop = routeSearch.getEndStop(which);
		LongSparseArray<StopTiming> timings = segmentRoute.getStopsList(routeSearch.getDirection(which));
		int startIndex = timings.get(startStop.getId()).getStopCode();
		int endIndex = timings.get(endStop.getId()).getStopCode();

		// Example with a 50-point path: start 49, end 5 moves the start to 0 and draws 0..5; start
		// 30, end 5 extends the end to 49 and draws 30..49.
		if (endIndex < startIndex) {
			// Cyclic route: the end lies before the start, so either start
			// from the first point or end at the last point
			if (startIndex == segmentPath.size() - 1) {
				startIndex = 0; // resume from the first point
			} else {
				endIndex = segmentPath.size() - 1; // stop drawing at the last point
			}
		}

		// Project the stop positions on the logical route path
		LatLng startPoint = projectOntoRoute(startStop.getPosition(), segmentPath, startIndex);
		LatLng endPoint = projectOntoRoute(endStop.getPosition(), segmentPath, endIndex);

		// Convert the path points between our stops to a polyline
		int indexStart;
		int indexEnd;
		// A one-way route uses the whole path. Otherwise the path holds both directions split at
		// the midpoint: direction 1 covers 0..midpoint and any other direction covers
		// midpoint..last.
		if (segmentRoute.isOneWay()) {
			indexStart = 0;
			indexEnd = segmentPath.size();
		} else {
			indexStart = (routeSearch.getDirection(which) != 1) ? segmentRoute.getMidpoint() : 0;
			indexEnd = (routeSearch.getDirection(which) == 1) ? segmentRoute.getMidpoint() : segmentPath.size() - 1;
		}
		float polylineStrokeWidth = AppPreferences.getKeyPolylineWidth();
		// Dash length equals the stroke width and gaps are 1.5 times it; for width 8 that gives
		// 8-pixel dashes and 12-pixel gaps.
		List<PatternItem> dashPattern = Arrays.asList(new Dash(polylineStrokeWidth), new Gap(polylineStrokeWidth * 1.5f));
		int colorSolid = ContextCompat.getColor(getContext(), (which == 0) ? ColorRes.colorBoarding : ColorRes.colorAlighting);
		// Alpha 160 of 255 makes the context lines about 63% opaque.
		int colorDashed = ColorUtils.setAlphaComponent(colorSolid, 160);

		// Before polyline: from route start to boarding stop
		PolylineOptions polylineBefore = new PolylineOptions()
			.width(polylineStrokeWidth * 0.5f)
			.pattern(dashPattern)
			.color(colorDashed);
		// The lead-in runs from the direction's first point through the boarding segment's start
		// point, then ends on the projected boarding point so it meets the solid line exactly.
		for (int i = indexStart; i <= startIndex; i++) {
			polylineBefore.add(segmentPath.getPoint(i).getLatLng());
		}
		polylineBefore.add(startPoint);
		map.addPolyline(polylineBefore);

		// After polyline: from alighting stop to end of the path
		PolylineOptions polylineAfter = new PolylineOptions()
			.width(polylineStrokeWidth * 0.5f)
			.pattern(dashPattern)
			.color(colorDashed);
		polylineAfter.add(endPoint);
		for (int i = endIndex + 1; i <= indexEnd; i++) {
			polylineAfter.add(segmentPath.getPoint(i).getLatLng());
		}
		map.addPolyline(polylineAfter);

		// Main polyline: from board stop, between all items, to alight stop
		PolylineOptions polylineMain = new PolylineOptions()
			.width(polylineStrokeWidth)
			.zIndex(1)
			.color(colorSolid);
		// Starting at the stop's own position and then its projection draws a short connector from
		// the stop onto the path; the end mirrors this.
		polylineMain.add(startStop.getPosition());
		polylineMain.add(startPoint);
		for (int i = startIndex + 1; i <= endIndex; i++) {
			polylineMain.add(segmentPath.getPoint(i).getLatLng());
		}
		polylineMain.add(endPoint);
		polylineMain.add(endStop.getPosition());
		map.addPolyline(polylineMain);
		return polylineMain;
	}

	/**
	 * Projects a stop onto the path segment starting at index segment. If the heading from a to
	 * the stop is 90 degrees or more off the segment bearing, the stop lies behind a and a is
	 * returned. Otherwise the along-track distance is cos(angle) times the distance to a. Example:
	 * 100 m away at 60 degrees gives 50 m. That point falls past b when the segment is 40 m long,
	 * and otherwise lies 50 m from a along its bearing.
	 */
	private LatLng projectOntoRoute(LatLng stop, RoutePath routePath, int segment) {
		RoutePoint a = routePath.getPoint(segment);
		RoutePoint b = routePath.getNextPoint(segment);

		// If we compute the right distance to `a`, respecting that this is possible only if
		// the angle to the straight (a->b) is smaller than the angle to the perpendicular
		double angleToStraight = SphericalUtil.computeHeading(a.getLatLng(), stop);
		// A route point's bearing is the bearing of its segment (a->b); it is
		// also passed as the heading to offsetPoint below.
		double angleToNormal = RoutePath.circularDelta(a.getBearing(), angleToStraight);
		if (angleToNormal >= 90d) {
			return a.getLatLng(); // Angle is not sharp enough to project
		}

		double distanceToA = SphericalUtil.computeDistanceBetween(a.getLatLng(), stop);
		double advanceAlongA = Math.cos(Math.toRadians(angleToNormal)) * distanceToA;
		if (advanceAlongA >= a.getSegmentLength()) {
			return b.getLatLng(); // Intersection happens after the b-point
		}

		// Intersection happens inside the (a->b) segment
		return SphericalUtil.computeOffset(a.getLatLng(), advanceAlongA, a.getBearing());
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Only the dialog's positive-button id dismisses; clicks from any other view are
			// ignored.
			case android.R.id.button1:
				dismiss();
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A new map fragment replaces the previous one on every resume, so onMapReady rebuilds
		// icons and redraws everything each time.
		SupportMapFragment mapFragment = SupportMapFragment.newInstance();
		getChildFragmentManager().beginTransaction().replace(IdRes.map_container, mapFragment, "routes_map_dialog_map").commit();
		mapFragment.getMapAsync(this);
	}
}
