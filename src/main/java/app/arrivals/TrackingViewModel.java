/*
 * Holds the state of the tracking map page. Several fields are second names for one
 * MutableLiveData, so a write through any alias reaches the observers of all its names. Banner
 * flags collect in activeStates through setFlag, and observers learn of changes only when
 * refreshSignal is renotified. SelectedMarker routes the selection into mapLayer, which lives here
 * so markers survive view recreation.
 */
package app.arrivals;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

import app.util.AppPreferences;
import app.util.RenotifyLiveData;

import ua.in.citybus.model.ArrivalTracker;
import ua.in.citybus.model.RouteMarkerManager;
import ua.in.citybus.model.Stop;

/**
 * State of the tracking map page, shared by the fragment, its presenters and the tutorial. The
 * presenters name some states differently; those names refer to the same LiveData.
 */
public class TrackingViewModel extends ViewModel {

    /** Vehicle markers; kept here so they survive a recreated view. */
    public final RouteMarkerManager mapLayer = new RouteMarkerManager();
    /** Marks the selected vehicle on the map layer. */
    public final SelectedMarker trackerHolder = new SelectedMarker();
    /**
     * The same object as trackerHolder, not a copy.
     */
    public final SelectedMarker trackerHelper = trackerHolder;

    public final MutableLiveData<Stop> selectedStop = new MutableLiveData<>();
    /** The stop found by the locate button's long press becomes the selected stop. */
    public final MutableLiveData<Stop> nearestStop = selectedStop;

    public final MutableLiveData<ArrayList<Long>> selectedRouteIds = new MutableLiveData<>(new ArrayList<>());
    /**
     * An alias; setting routeIds notifies the observers of selectedRouteIds.
     */
    public final MutableLiveData<ArrayList<Long>> routeIds = selectedRouteIds;

    /** Vehicle count per route id. */
    public final MutableLiveData<LongSparseArray<Integer>> stopCounts = new MutableLiveData<>();
    /**
     * The same LiveData as stopCounts; both names carry the counts per route id.
     */
    public final MutableLiveData<LongSparseArray<Integer>> vehicleCounts = stopCounts;

    /** The tapped vehicle, shown in the info panel. */
    public final MutableLiveData<ArrivalTracker> selectedBus = new MutableLiveData<>();
    /**
     * arrival, selectedTracker and selectedBus are one LiveData, so a write through any of them
     * moves the selection for all three.
     */
    public final MutableLiveData<ArrivalTracker> arrival = selectedBus;
    public final MutableLiveData<ArrivalTracker> selectedTracker = selectedBus;

    /** The camera follows the selected vehicle while true. */
    public final MutableLiveData<Boolean> followLocation = new MutableLiveData<>(false);
    /**
     * The same LiveData as followLocation, so writing routeSelected also turns camera following on
     * or off.
     */
    public final MutableLiveData<Boolean> routeSelected = followLocation;
    /** Where the camera goes next. */
    public final MutableLiveData<LatLng> userLocation = new MutableLiveData<>();
    /**
     * An alias of userLocation; both hold the next camera target.
     */
    public final MutableLiveData<LatLng> cameraTarget = userLocation;

    /** The info panel of the selected vehicle is shown. */
    public final MutableLiveData<Boolean> panelVisible = new MutableLiveData<>(false);
    /**
     * infoVisible and selectionActive both read and write panelVisible.
     */
    public final MutableLiveData<Boolean> infoVisible = panelVisible;
    public final MutableLiveData<Boolean> selectionActive = panelVisible;
    /**
     * A separate LiveData that starts false and is not aliased.
     */
    public final MutableLiveData<Boolean> expandRequest = new MutableLiveData<>(false);

    /** Vehicles are polled; set once the page is laid out, and turned off after long continuous use. */
    public final MutableLiveData<Boolean> trackingEnabled = new MutableLiveData<>(false);
    /** The route of the selected vehicle is shown in its panel, which moves the map scale along. */
    public final MutableLiveData<Boolean> visibilityState = new MutableLiveData<>(true);

    /** The route list panel is slid in; a long press on the map slides it out and in. */
    public final MutableLiveData<Boolean> panelShown = new MutableLiveData<>(true);
    public final MutableLiveData<Boolean> routesListVisible = panelShown;
    /**
     * routesListVisible and longPressEnabled are both panelShown, so they always hold the same
     * value.
     */
    public final MutableLiveData<Boolean> longPressEnabled = panelShown;

    /** Raises banner flag 6, for example to show the banner in the tutorial. */
    public final MutableLiveData<Boolean> dismissed = new MutableLiveData<>(false);
    /**
     * The same LiveData as dismissed.
     */
    public final MutableLiveData<Boolean> errorsVisible = dismissed;

    /** A route toggled from the info panel; a negative id hides that route, 0 is none. */
    public final MutableLiveData<Long> toggledRouteId = new MutableLiveData<>(0L);
    /**
     * An alias; a favourite toggle and a route toggle share one value, and 0 means none.
     */
    public final MutableLiveData<Long> favoriteRouteId = toggledRouteId;

    public final MutableLiveData<Boolean> locationStarted = new MutableLiveData<>(false);
    /**
     * One LiveData under two names; it starts false.
     */
    public final MutableLiveData<Boolean> locationActive = locationStarted;

    /** Status of the vehicle feed (see events.BusesUpdateEvent). */
    public final MutableLiveData<Integer> busesStatus = new MutableLiveData<>(0);
    /**
     * status and busesStatus are the same object, starting at 0.
     */
    public final MutableLiveData<Integer> status = busesStatus;

    /** Renotified after the banner flags changed. */
    public final RenotifyLiveData<Integer> refreshSignal = new RenotifyLiveData<>(0);
    /**
     * The same RenotifyLiveData as refreshSignal.
     */
    public final RenotifyLiveData<Integer> refresher = refreshSignal;

    /** Raised banner flags; the highest one is shown. */
    public final SortedSet<Integer> activeStates = new TreeSet<>();

    public boolean tutorialActive;
    public boolean skipAnimations;
    /**
     * Read once when the view model is created; it is not re-read on its own later.
     */
    public boolean showStops = AppPreferences.isShowStops();

    /**
     * An inner class, so it reaches the enclosing mapLayer.
     */
    public class SelectedMarker {
        /** Without a map, only the highlight of an existing marker changes. */
        public void set(ArrivalTracker tracker, GoogleMap map) {
            // Hands the tracker and map to mapLayer.setSelected.
            mapLayer.setSelected(tracker, map);
        }

        /** Adds a marker for a vehicle of a route that is not in the list. */
        public void addToMap(ArrivalTracker tracker, GoogleMap map) {
            // Delegates to mapLayer.setSelected.
            mapLayer.setSelected(tracker, map);
        }
    }

    /**
     * Flags: 0 newer app version, 1 database older than the bundled one, 2 filter on, 3 more than
     * 30 routes selected, 4 empty feed, 5 feed error, 6 banner flag, 7 no routes selected.
     */
    public void setFlag(int flag, boolean raised) {
        // Only updates the set and does not renotify refreshSignal, so callers must do that for
        // observers to see it. For example, with {2, 5} raised, 5 is highest; setFlag(5, false)
        // leaves 2 as the highest.
        if (raised) {
            activeStates.add(flag);
        } else {
            activeStates.remove(flag);
        }
    }
}
