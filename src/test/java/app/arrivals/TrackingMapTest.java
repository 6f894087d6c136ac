/*
 * Robolectric tests of the tracking map page: tapping vehicle markers, the route panel and its
 * quick filter, sliding the panel, stop selection, idle pausing and the database-updated notice.
 * Each test opens city 1 on the main screen and waits until the vehicles have loaded. Most steps
 * act on a view or a view model, then drain the main looper so posted work and LiveData observers
 * run before the asserts read the map's markers and polylines or the views.
 */
package app.arrivals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import res.IdRes;
import res.StringRes;
import ua.in.citybus.CityBusApplication;
import ua.in.citybus.MainActivity;
import ua.in.citybus.TestSupport;
import ua.in.citybus.model.ArrivalTracker;

/**
 * The tracking map's vehicles, stops and notices, with the first-run dialogs done.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackingMapTest {
    private MainActivity activity;
    /**
     * The fragment found under the "tracking_fragment" tag, from which the map and the view model
     * are reached.
     */
    private TrackingMapFragment page;
    private TrackingViewModel tracking;

    @BeforeClass
    public static void needsStore() {
        TestSupport.assumeStoreAvailable();
    }

    /**
     * First-run dialogs are skipped before the screen opens, so none is queued over the map.
     */
    @Before
    public void openCity() throws Exception {
        TestSupport.skipFirstRunDialogs();
        activity = TestSupport.openMainScreen(1);
        page = (TrackingMapFragment) activity.getSupportFragmentManager().findFragmentByTag("tracking_fragment");
        tracking = page.getTrackingViewModel();
        // Waits until busesStatus holds 200. Only then do the vehicle markers exist for the tests
        // to filter.
        TestSupport.waitFor(() -> Integer.valueOf(200).equals(tracking.busesStatus.getValue()));
    }

    @Test
    public void tappingAVehicleShowsItsPanel() {
        GoogleMap map = TestSupport.mapOf(page, "tracking_map_fragment");
        Marker vehicle = map.getMarkers().stream()
                .filter(m -> m.getTag() instanceof ArrivalTracker && m.isVisible()).findFirst().get();
        map.performMarkerClick(vehicle);
        // Draining the main looper lets the click handler and the panel observers run before the
        // asserts.
        ShadowLooper.idleMainLooper();
        assertTrue(tracking.panelVisible.getValue());
        assertEquals(((ArrivalTracker) vehicle.getTag()).getNumber(),
                ((TextView) activity.findViewById(IdRes.route_number)).getText().toString());
    }

    @Test
    public void aRouteTappedInThePanelIsDrawnAndTheQuickFilterKeepsOnlyItsVehicles() {
        GoogleMap map = TestSupport.mapOf(page, "tracking_map_fragment");
        RecyclerView routes = activity.findViewById(IdRes.routesList);
        // A RecyclerView under Robolectric builds no rows until it is measured and laid out, here
        // at 1080x1920.
        routes.measure(0, 0);
        routes.layout(0, 0, 1080, 1920);
        // The count before the click is kept, so the assert checks for exactly one new route line.
        int paths = map.getPolylines().size();
        routes.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(paths + 1, map.getPolylines().size());

        activity.findViewById(IdRes.btnFavorites).performClick();
        ShadowLooper.idleMainLooper();
        List<Marker> vehicles = map.getMarkers().stream()
                .filter(m -> m.getTag() instanceof ArrivalTracker).collect(Collectors.toList());
        // The quick filter must hide at least one vehicle, and every vehicle still shown must
        // belong to route 101.
        assertTrue(vehicles.stream().anyMatch(m -> !m.isVisible()));
        assertTrue(vehicles.stream().filter(Marker::isVisible)
                .allMatch(m -> ((ArrivalTracker) m.getTag()).getRoute().getId() == 101));
        assertEquals(activity.getString(StringRes.title_enabling_gps),
                ((TextView) activity.findViewById(IdRes.info_title)).getText().toString());
    }

    @Test
    public void aListedRouteMissingFromTheCacheGetsAnEmptyRow() {
        RecyclerView routes = activity.findViewById(IdRes.routesList);
        // Copies the id list and puts 999999 first. The vehicle counts are emptied too, so row 0
        // is a route with no cached data, and its title must be empty.
        ArrayList<Long> ids = new ArrayList<>(tracking.routeIds.getValue());
        ids.add(0, 999999L);
        tracking.routeIds.setValue(ids);
        tracking.vehicleCounts.setValue(new LongSparseArray<>());
        ShadowLooper.idleMainLooper();
        routes.measure(0, 0);
        routes.layout(0, 0, 1080, 1920);
        assertEquals("", ((TextView) routes.findViewHolderForAdapterPosition(0).itemView
                .findViewById(IdRes.route_title)).getText().toString());
    }

    @Test
    public void aLongPressOnTheMapSlidesTheRoutePanelOutAndASecondOneBackIn() {
        GoogleMap map = TestSupport.mapOf(page, "tracking_map_fragment");
        View panel = activity.findViewById(IdRes.bottomPanel);
        map.performMapLongClick(map.getCameraPosition().target);
        // Advancing the looper clock by one second lets the slide animation finish before
        // translationX is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first long press moves the panel right. The second brings it back to exactly 0.
        assertTrue(panel.getTranslationX() > 0);
        map.performMapLongClick(map.getCameraPosition().target);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0f, panel.getTranslationX(), 0f);
    }

    @Test
    public void aSelectedStopListsTheVehiclesArrivingThere() throws Exception {
        tracking.selectedStop.setValue(CityBusApplication.getDatabase().getStop(1003));
        RecyclerView arrivals = activity.findViewById(IdRes.tracking_arrivals_list);
        // The arrivals are loaded off the main thread, so the test polls until the list has rows.
        TestSupport.waitFor(() -> arrivals.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.tracking_stop_panel).getVisibility());
    }

    @Test
    public void aLongPressOnLocateSelectsTheNearestStop() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The fake GPS fix lies 0.0005 degrees of latitude north of stop 1003, so that stop is the
        // nearest one.
        here.setLatitude(CityBusApplication.getDatabase().getStop(1003).getLat() + 0.0005);
        here.setLongitude(CityBusApplication.getDatabase().getStop(1003).getLng());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        activity.findViewById(IdRes.btnLocate).performLongClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1003, tracking.selectedStop.getValue().getId());
    }

    @Test
    public void longContinuousUsePausesTracking() throws Exception {
        // The provider is scoped to the activity, so this is the same view model instance the
        // pages use.
        StopArrivalsViewModel vehicles = new ViewModelProvider(activity).get(StopArrivalsViewModel.class);
        // The idle limit is set to 30 minutes. Once the looper drains, tracking must already be
        // switched off.
        vehicles.idleTimeout.setValue(30 * 60000L);
        ShadowLooper.idleMainLooper();
        assertFalse(tracking.trackingEnabled.getValue());
        long lastUpdate = lastUpdate(vehicles);
        // 12_000_000_000 ns is 12 s of real time, spent draining the looper every 100 ms. The
        // latest arrival deadline must not move, which shows no refresh ran.
        long end = System.nanoTime() + 12_000_000_000L;
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals(lastUpdate, lastUpdate(vehicles));
    }

    @Test
    public void aDataUpdateShowsTheDatabaseUpdatedNotice() throws Exception {
        TestSupport.server().setVersion(1, 1758400000L);
        // A one-element array lets the lambda record the callback result, since a captured local
        // cannot be assigned.
        boolean[] done = new boolean[1];
        try {
            CityBusApplication.getInstance().getNetworkSync().upgradeCity(CityBusApplication.getSelectedCity(),
                    1758300000L, 1758400000L, 0, (success, version) -> done[0] = success);
            TestSupport.waitFor(() -> done[0]);
        } finally {
            TestSupport.server().setVersion(1, 1758300000L);
        }
        ShadowLooper.idleMainLooper();
        assertTrue(TestSupport.findText(activity.getWindow().getDecorView(), activity.getString(StringRes.databaseUpdated)));
    }

    private static long lastUpdate(StopArrivalsViewModel vehicles) {
        // The newest deadline over all arrivals. getAsLong throws when there are none.
        return vehicles.arrivals.values().stream().mapToLong(ArrivalTracker::getDeadline).max().getAsLong();
    }
}
