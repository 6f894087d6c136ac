package app.routes.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.TestSupport;
import ua.in.citybus.model.Journey;
import ua.in.citybus.model.Stop;

/**
 * Journeys between two points, over the city data of the city server stand-in.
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
        TestSupport.openCity(1);
        search = new RouteSearchViewModel();
    }

    private List<Journey> find(LatLng from, LatLng to) throws Exception {
        search.routesResult.setValue(null);
        search.fromPoint.setValue(from);
        search.toPoint.setValue(to);
        search.search();
        TestSupport.waitFor(() -> search.routesResult.getValue() != null);
        return search.routesResult.getValue();
    }

    private static LatLng at(long stopId) {
        Stop stop = CityBusApplication.getDatabase().getStop(stopId);
        return new LatLng(stop.getLat(), stop.getLng());
    }

    @Test
    public void pointsAtStopsOfOneRouteGiveADirectJourney() throws Exception {
        List<Journey> journeys = find(at(1001), at(1003));
        assertFalse(journeys.isEmpty());
        assertTrue(journeys.get(0).isDirect());
        assertTrue(journeys.stream().anyMatch(j -> j.isDirect() && j.getTimeFirst() > 0));
    }

    @Test
    public void pointsJoinedOnlyThroughATransferGiveATransferJourney() throws Exception {
        List<Journey> journeys = find(at(1001), at(1007));
        assertFalse(journeys.isEmpty());
        assertFalse(journeys.get(0).isDirect());
    }

    @Test
    public void pointsWithNoStopInTheWalkRadiusGiveNoJourney() throws Exception {
        assertTrue(find(new LatLng(47.3, 32.6), new LatLng(47.4, 32.7)).isEmpty());
    }
}
