/*
 * Tests of journey search, in two kinds. Some drive a RouteSearchViewModel created directly on
 * city 1, through find, and check direct, transfer and empty results. Others open the search page
 * on the main screen, set both points by tapping the map, press the routes button, and follow the
 * results into the results page, the journey map dialog and the tracking map. Another checks that
 * stop markers appear when zoomed in. A further one checks that searches older than a day are
 * dropped from the search limit. The last checks that the filters dialog can leave out a vehicle
 * type.
 */
package app.routes.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.util.AppPreferences;
import app.util.RemoteConfig;
import res.IdRes;
import res.StringRes;
import ua.in.citybus.CityBusApplication;
import ua.in.citybus.MainActivity;
import ua.in.citybus.TestSupport;
import ua.in.citybus.model.Journey;
import ua.in.citybus.model.Stop;

/**
 * Journeys between two points, over the city data of the city server stand-in, and the search page
 * that asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class JourneySearchTest {
    private RouteSearchViewModel search;

    @BeforeClass
    public static void needsStore() {
        TestSupport.assumeStoreAvailable();
    }

    @Before
    public void openCity() throws Exception {
        // Only the city data is opened here. Page tests open the main screen themselves through
        // openSearchPage.
        TestSupport.openCity(1);
        search = new RouteSearchViewModel();
    }

    /**
     * Clears the result first, so the wait sees this search's result and not an older one. Returns
     * the journeys list, which may be empty.
     */
    private List<Journey> find(LatLng from, LatLng to) throws Exception {
        search.routesResult.setValue(null);
        search.fromPoint.setValue(from);
        search.toPoint.setValue(to);
        search.search();
        TestSupport.waitFor(() -> search.routesResult.getValue() != null);
        return search.routesResult.getValue();
    }

    /**
     * The map point of a stop, read from the database.
     */
    private static LatLng at(long stopId) {
        Stop stop = CityBusApplication.getDatabase().getStop(stopId);
        return new LatLng(stop.getLat(), stop.getLng());
    }

    private SearchFragment openSearchPage() {
        TestSupport.skipFirstRunDialogs();
        MainActivity activity = TestSupport.startMainScreen();
        activity.navigateToPage(3);
        ShadowLooper.idleMainLooper();
        return (SearchFragment) activity.getSupportFragmentManager().findFragmentByTag("routes_search_fragment");
    }

    @Test
    public void mapTapsSetBothPointsAndTheFoundRoutesGoToTheTrackingMap() throws Exception {
        SearchFragment page = openSearchPage();
        GoogleMap map = TestSupport.mapOf(page, "search_map_fragment");
        map.performMapClick(at(1001));
        page.getView().findViewById(IdRes.routes_button).performClick();
        // With only one point set, the search is refused with a toast.
        assertEquals(page.getString(StringRes.route_requires_points), ShadowToast.getTextOfLatestToast());

        map.performMapClick(at(1003));
        Fragment results = searchOnThePage(page);
        MainActivity activity = (MainActivity) page.requireActivity();
        // Page 4 shows the search results. Its first journey must be a direct one.
        assertEquals(4, activity.getCurrentPage());
        assertTrue(new ViewModelProvider(results).get(RouteSearchViewModel.class)
                .routesResult.getValue().get(0).isDirect());

        // The fab sends the route of the journey to tracking: page 1 opens with only route 101
        // selected.
        activity.findViewById(IdRes.fab).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getCurrentPage());
        assertEquals(Arrays.asList(101L), CityBusApplication.getInstance().getSelectedRouteIds());
    }

    @Test
    public void tappingAJourneyShowsItOnAMap() throws Exception {
        SearchFragment page = openSearchPage();
        GoogleMap search = TestSupport.mapOf(page, "search_map_fragment");
        search.performMapClick(at(1001));
        search.performMapClick(at(1003));
        RecyclerView list = searchOnThePage(page).getView().findViewById(IdRes.recycler_view);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Fragment dialog = page.getParentFragmentManager().findFragmentByTag("routes_map_dialog");
        GoogleMap map = TestSupport.mapOf(dialog, "routes_map_dialog_map");
        // Two walks, and the route dashed before boarding, solid while riding and dashed after.
        assertEquals(5, map.getPolylines().size());
    }

    @Test
    public void stopsNearTheCameraShowOnTheSearchMapWhenZoomedIn() throws Exception {
        SearchFragment page = openSearchPage();
        GoogleMap map = TestSupport.mapOf(page, "search_map_fragment");
        LatLng stop = at(1001);
        // At zoom 17 around stop 1001, the test waits until a visible marker stands at that point.
        // Every marker there must have an alpha above 0.
        map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(stop, 17)));
        TestSupport.waitFor(() -> map.getMarkers().stream().anyMatch(m -> m.getPosition().equals(stop) && m.isVisible()));
        assertTrue(map.getMarkers().stream().filter(m -> m.getPosition().equals(stop)).allMatch(m -> m.getAlpha() > 0));
    }

    @Test
    public void searchesOverADayOldNoLongerCountAgainstTheLimit() {
        ArrayList<Long> dayOld = new ArrayList<>();
        while (dayOld.size() < RemoteConfig.getSearchSuggestsLimit()) {
            // 90,000,000 ms is 25 hours. Every stored search is older than a day, so none counts
            // against the limit, even with the list full.
            dayOld.add(System.currentTimeMillis() - 90_000_000L);
        }
        AppPreferences.setSearchTimestamps(dayOld);
        assertTrue(new RouteSearchViewModel2().canSearch());
    }

    /**
     * Presses the routes button and returns the results fragment after its result list is set. The
     * second drain lets observers of that list run.
     */
    private static Fragment searchOnThePage(SearchFragment page) throws Exception {
        page.getView().findViewById(IdRes.routes_button).performClick();
        ShadowLooper.idleMainLooper();
        Fragment results = page.getParentFragmentManager().findFragmentByTag("routes_search_list_fragment");
        RouteSearchViewModel found = new ViewModelProvider(results).get(RouteSearchViewModel.class);
        TestSupport.waitFor(() -> found.routesResult.getValue() != null);
        ShadowLooper.idleMainLooper();
        return results;
    }

    @Test
    public void theFiltersDialogLeavesOutAnUntickedVehicleType() throws Exception {
        SearchFragment page = openSearchPage();
        page.getView().findViewById(IdRes.search_config).performClick();
        ShadowLooper.idleMainLooper();
        RouteFilterDialog filters = (RouteFilterDialog) page.getParentFragmentManager()
                .findFragmentByTag("search_config_dialog");
        ListView types = filters.getView().findViewById(IdRes.items_list);
        // Clicking item 0 unticks the first vehicle type before the dialog is confirmed.
        types.performItemClick(types.getAdapter().getView(0, null, types), 0, 0);
        filters.getView().findViewById(android.R.id.button1).performClick();
        // A search on this class's own view model must find nothing. The choice saved by the
        // dialog therefore applies outside the page as well.
        assertTrue(find(at(1001), at(1003)).isEmpty());
    }

    @Test
    public void pointsAtStopsOfOneRouteGiveADirectJourney() throws Exception {
        List<Journey> journeys = find(at(1001), at(1003));
        assertFalse(journeys.isEmpty());
        assertTrue(journeys.get(0).isDirect());
        // At least one direct journey must report a first time above 0.
        assertTrue(journeys.stream().anyMatch(j -> j.isDirect() && j.getTimeFirst() > 0));
    }

    @Test
    public void pointsJoinedOnlyThroughATransferGiveATransferJourney() throws Exception {
        // Stops 1001 and 1007 share no route, so the best journey needs a transfer.
        List<Journey> journeys = find(at(1001), at(1007));
        assertFalse(journeys.isEmpty());
        assertFalse(journeys.get(0).isDirect());
    }

    @Test
    public void pointsWithNoStopInTheWalkRadiusGiveNoJourney() throws Exception {
        // Neither point has a stop within walking distance, so the result is an empty list, not
        // null.
        assertTrue(find(new LatLng(47.3, 32.6), new LatLng(47.4, 32.7)).isEmpty());
    }
}
