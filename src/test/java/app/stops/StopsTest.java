/*
 * Robolectric tests of the stops page, which is page 5 of the main screen. They cover name search
 * in the autocomplete field, the details page with its arrivals and vehicle-type chip, the bottom
 * sheet hidden by a map tap, and the back behaviour. Setup opens city 1, moves to page 5, and
 * focuses the search field. openDetailsOf sets the selected stop on the fragment's MapViewModel,
 * presses the details button and checks that page 6 opened.
 */
package app.stops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.widget.AutoCompleteTextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.chip.Chip;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import app.util.AppPreferences;
import res.IdRes;
import ua.in.citybus.MainActivity;
import ua.in.citybus.TestSupport;
import ua.in.citybus.model.Stop;

/**
 * The stops page finds a stop by four or more letters of its name, and its details list the
 * arrivals there.
 */
@RunWith(RobolectricTestRunner.class)
public class StopsTest {
    private AutoCompleteTextView search;
    private MainActivity activity;

    @BeforeClass
    public static void needsStore() {
        TestSupport.assumeStoreAvailable();
    }

    @Before
    public void openStops() throws Exception {
        activity = TestSupport.openMainScreen(1);
        activity.navigateToPage(5);
        ShadowLooper.idleMainLooper();
        assertEquals(5, activity.getCurrentPage());
        search = activity.findViewById(IdRes.searchView);
        // Focus is set before any text is typed, as a user would focus the field first.
        search.requestFocus();
    }

    @Test
    public void fourLettersOfANameFindTheStop() throws Exception {
        search.setText("Univ");
        TestSupport.waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() > 0);
        // Four letters must return an adapter whose first entry is the stop named Univermah.
        assertEquals("Univermah", ((Stop) search.getAdapter().getItem(0)).getName());
    }

    /**
     * Selects the stop, opens its details, and returns the arrivals list on page 6.
     */
    private RecyclerView openDetailsOf(long stopId) {
        StopsFragment stops = (StopsFragment) activity.getSupportFragmentManager().findFragmentByTag("stops_fragment");
        new ViewModelProvider(stops).get(MapViewModel.class).selectedStop
                .setValue(ua.in.citybus.CityBusApplication.getDatabase().getStop(stopId));
        ShadowLooper.idleMainLooper();
        activity.findViewById(IdRes.detailsButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(6, activity.getCurrentPage());
        return activity.findViewById(IdRes.arrivals_list);
    }

    @Test
    public void aVehicleTypeChipNarrowsTheArrivalsAndIsRemembered() throws Exception {
        BaseArrivalsAdapter<?> arrivals = (BaseArrivalsAdapter<?>) openDetailsOf(1003).getAdapter();
        // Waits until arrivals of vehicle type 1 are listed, so the chip has something to remove.
        TestSupport.waitFor(() -> arrivals.getItems().stream().anyMatch(a -> a.getVehicle().getRoute().getType() == 1));
        Chip buses = activity.findViewById(IdRes.filter_vehicle_type_1);
        buses.setChecked(false);
        TestSupport.waitFor(() -> arrivals.getItems().stream().noneMatch(a -> a.getVehicle().getRoute().getType() == 1));
        // Unchecking the type 1 chip clears bit 1 of the stored smart filter.
        assertEquals(0, AppPreferences.getStopsSmartFilter() & 1);
        // The chip is checked again, so the stored filter returns to having bit 1 set.
        buses.setChecked(true);
    }

    @Test
    public void aTapOnTheMapHidesTheStopSheet() {
        StopsFragment stops = (StopsFragment) activity.getSupportFragmentManager().findFragmentByTag("stops_fragment");
        MapViewModel model = new ViewModelProvider(stops).get(MapViewModel.class);
        model.selectedStop.setValue(ua.in.citybus.CityBusApplication.getDatabase().getStop(1003));
        ShadowLooper.idleMainLooper();
        // Selecting a stop opens the sheet. A map tap must then set the sheet state to hidden.
        assertNotEquals(BottomSheetBehavior.STATE_HIDDEN, (int) model.sheetState.getValue());
        TestSupport.mapOf(stops, "stops_map_fragment").performMapClick(new LatLng(46.97, 32.0));
        ShadowLooper.idleMainLooper();
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, (int) model.sheetState.getValue());
    }

    @Test
    public void backFromASecondStopsPageReturnsToTheTrackingMap() {
        TestSupport.skipFirstRunDialogs();
        // Opening details and then page 5 again stacks a second stops page. Back must still go to
        // page 1, the tracking map.
        openDetailsOf(1003);
        activity.navigateToPage(5);
        ShadowLooper.idleMainLooper();
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getCurrentPage());
    }

    @Test
    public void fewerThanFourLettersSearchNothing() throws Exception {
        search.setText("Uni");
        // Drains the looper for 2 s of real time. With only three letters, no adapter must ever be
        // set.
        long end = System.nanoTime() + 2_000_000_000L;
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNull(search.getAdapter());
    }
}
