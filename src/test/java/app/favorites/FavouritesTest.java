/*
 * Robolectric tests of favourites. One saves the current route selection under a name, changes the
 * selection, and restores it from the favourites list. The other saves stop 1003, selects it on
 * the tracking map from the list, and deletes it. Dialogs are opened through DialogQueue and
 * fetched with TestSupport.managedDialog. The helper firstRowOf finds the required tab inside the
 * favourites tabs dialog and lays out its list so that row 0 exists.
 */
package app.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;

import app.arrivals.TrackingMapFragment;
import app.util.DialogQueue;
import res.IdRes;
import ua.in.citybus.CityBusApplication;
import ua.in.citybus.MainActivity;
import ua.in.citybus.TestSupport;
import ua.in.citybus.model.FavStop;

/**
 * Saving the route selection as a named favourite, and applying it later.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    private MainActivity activity;

    @BeforeClass
    public static void needsStore() {
        TestSupport.assumeStoreAvailable();
    }

    @Before
    public void openCity() throws Exception {
        TestSupport.skipFirstRunDialogs();
        activity = TestSupport.openMainScreen(1);
    }

    @Test
    public void aSavedSelectionIsListedAndAppliedAgain() {
        CityBusApplication.getInstance().setSelectedRoutes(new ArrayList<>(Arrays.asList(101L, 103L)));
        // The next assert requires dialog 80 to be the new-favourite form.
        DialogQueue.getInstance().showDialog(80, null);
        ShadowLooper.idleMainLooper();
        Fragment save = TestSupport.managedDialog(activity);
        assertTrue(save instanceof NewFavouriteFragment);
        ((EditText) save.getView().findViewById(IdRes.title)).setText("Work");
        // button1 is the positive button. It stores the favourite under the typed name.
        save.getView().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Work", CityBusApplication.getDatabase().getFavRoutes().get(0).getName());

        // The selection changes to route 102 first, so the last assert can only pass if tapping
        // the favourite puts back 101 and 103.
        CityBusApplication.getInstance().setSelectedRoutes(new ArrayList<>(Arrays.asList(102L)));
        DialogQueue.getInstance().showDialogIfIdle(30, null);
        ShadowLooper.idleMainLooper();
        // The first row is the favourite saved above, because the assert before it read index 0.
        firstRowOf(FavouriteRoutesFragment.class).itemView.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList(101L, 103L), CityBusApplication.getInstance().getSelectedRouteIds());
    }

    @Test
    public void aSavedStopIsSelectedOnTheTrackingMapAndCanBeDeleted() {
        // Saves stop 1003 as a favourite straight through the database, without using the UI.
        CityBusApplication.getDatabase().updateFavStop(new FavStop(CityBusApplication.getDatabase().getStop(1003)));
        DialogQueue.getInstance().showDialogIfIdle(30, null);
        ShadowLooper.idleMainLooper();
        firstRowOf(FavouriteStopsFragment.class).itemView.performClick();
        ShadowLooper.idleMainLooper();
        TrackingMapFragment map = (TrackingMapFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("tracking_fragment");
        assertEquals(1003, map.getTrackingViewModel().selectedStop.getValue().getId());

        // A fresh firstRowOf call finds the row again after the earlier click.
        firstRowOf(FavouriteStopsFragment.class).itemView.findViewById(IdRes.deleteButton).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(CityBusApplication.getDatabase().getFavStops().isEmpty());
    }

    /**
     * Returns row 0 of the favourites list on the tab of the given class. If no such tab exists,
     * list stays null and measure throws.
     */
    private RecyclerView.ViewHolder firstRowOf(Class<? extends Fragment> pageClass) {
        Fragment tabs = TestSupport.managedDialog(activity);
        assertTrue(tabs instanceof FavouritesTabsFragment);
        RecyclerView list = null;
        for (Fragment page : tabs.getChildFragmentManager().getFragments()) {
            if (pageClass.isInstance(page)) {
                list = page.getView().findViewById(IdRes.favouritesList);
            }
        }
        // Measure and layout are needed before a view holder exists at position 0.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(0);
    }
}
