package app.stops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.AutoCompleteTextView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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

    @BeforeClass
    public static void needsStore() {
        TestSupport.assumeStoreAvailable();
    }

    @Before
    public void openStops() throws Exception {
        TestSupport.openCity(1);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
