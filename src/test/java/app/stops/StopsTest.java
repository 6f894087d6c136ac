package app.stops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.AutoCompleteTextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import res.IdRes;
import ua.in.citybus.MainActivity;
import ua.in.citybus.TestSupport;
import ua.in.citybus.model.Stop;

/**
 * The stops page finds a stop by four or more letters of its name.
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
        search.requestFocus();
    }

    @Test
    public void fourLettersOfANameFindTheStop() throws Exception {
        search.setText("Univ");
        TestSupport.waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() > 0);
        assertEquals("Univermah", ((Stop) search.getAdapter().getItem(0)).getName());
    }

    @Test
    public void aStopsDetailsListTheArrivingVehicles() throws Exception {
        StopsFragment stops = (StopsFragment) activity.getSupportFragmentManager().findFragmentByTag("stops_fragment");
        new ViewModelProvider(stops).get(MapViewModel.class).selectedStop
                .setValue(ua.in.citybus.CityBusApplication.getDatabase().getStop(1003));
        ShadowLooper.idleMainLooper();
        activity.findViewById(IdRes.detailsButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(6, activity.getCurrentPage());
        RecyclerView arrivals = activity.findViewById(IdRes.arrivals_list);
        TestSupport.waitFor(() -> arrivals.getAdapter() != null && arrivals.getAdapter().getItemCount() > 0);
    }

    @Test
    public void fewerThanFourLettersSearchNothing() throws Exception {
        search.setText("Uni");
        long end = System.nanoTime() + 2_000_000_000L;
        while (System.nanoTime() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertNull(search.getAdapter());
    }
}
