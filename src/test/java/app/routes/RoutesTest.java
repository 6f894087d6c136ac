/*
 * Robolectric tests of the routes page and its dialog version. They cover the select-all toggle,
 * the show-routes button that stores the selection and switches pages, live vehicle counts per
 * route, price formatting, and the route information dialog. Setup opens city 1, moves to page 2,
 * and takes the RoutesViewModel scoped to the routes fragment. The view's buttons then write to
 * that same instance, so the tests can read the ticked ids from it.
 */
package app.routes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import app.util.AppPreferences;
import app.util.DialogQueue;
import res.IdRes;
import routeinfo.RouteInfoDialog;
import ua.in.citybus.CityBusApplication;
import ua.in.citybus.MainActivity;
import ua.in.citybus.TestSupport;
import ua.in.citybus.model.Route;

/**
 * Picking the routes to track, their live counts and the route information dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutesTest {
    private MainActivity activity;
    private RoutesPagerFragment page;
    private RoutesViewModel viewModel;

    @BeforeClass
    public static void needsStore() {
        TestSupport.assumeStoreAvailable();
    }

    @Before
    public void openRoutes() throws Exception {
        TestSupport.skipFirstRunDialogs();
        activity = TestSupport.openMainScreen(1);
        activity.navigateToPage(2);
        ShadowLooper.idleMainLooper();
        page = (RoutesPagerFragment) activity.getSupportFragmentManager().findFragmentByTag("routes_fragment");
        // The provider is scoped to the page fragment, so this is the instance the page itself
        // uses.
        viewModel = new ViewModelProvider(page).get(RoutesViewModel.class);
    }

    @Test
    public void showRoutesTracksTheTickedRoutes() {
        // No route is ticked on a city's first visit: the first press ticks all routes of the shown
        // vehicle type, the second clears them, the third ticks them again.
        page.getView().findViewById(IdRes.select_all_button).performClick();
        // A copy keeps this snapshot fixed, whatever the view model later does with its list.
        ArrayList<Long> ticked = new ArrayList<>(viewModel.favoriteIds.getValue());
        assertFalse(ticked.isEmpty());
        page.getView().findViewById(IdRes.select_all_button).performClick();
        assertTrue(viewModel.favoriteIds.getValue().isEmpty());
        page.getView().findViewById(IdRes.select_all_button).performClick();
        page.getView().findViewById(IdRes.show_routes_button).performClick();
        ShadowLooper.idleMainLooper();
        // The selection must reach both the application state and the stored preferences, and page
        // 1 must be shown.
        assertEquals(ticked, CityBusApplication.getInstance().getSelectedRouteIds());
        assertEquals(ticked, AppPreferences.getSelectedRouteIds());
        assertEquals(1, activity.getCurrentPage());
    }

    @Test
    public void routeCardsGetLiveVehicleCounts() throws Exception {
        TestSupport.waitFor(() -> viewModel.updatedCounts.getValue() != null);
        // Unboxing throws if route 101 has no count entry.
        assertTrue(viewModel.updatedCounts.getValue().get(101L) > 0);
    }

    @Test
    public void aPriceWithHundredthsKeepsThem() {
        // Parses a price of 8.05 from JSON. Formatting must keep both decimals instead of rounding
        // them away.
        assertEquals("8.05 UAH", new Gson().fromJson("{\"price\":8.05}", Route.class).formatPrice(activity));
    }

    @Test
    public void routeInformationDialogShowsTheRoute() {
        Bundle args = new Bundle();
        args.putLong("route_id", 101);
        // The next asserts require dialog 70 to be RouteInfoDialog, showing route 101 by name and
        // by the stop named in its description.
        args.putBoolean("show_neutral_button", true);
        DialogQueue.getInstance().showDialogIfIdle(70, args);
        ShadowLooper.idleMainLooper();
        Fragment dialog = TestSupport.managedDialog(activity);
        assertTrue(dialog instanceof RouteInfoDialog);
        assertEquals("1", ((TextView) dialog.getView().findViewById(IdRes.route_info_name)).getText().toString());
        assertTrue(((TextView) dialog.getView().findViewById(IdRes.route_info_description)).getText().toString()
                .contains("Univermah"));
    }

    @Test
    public void theDialogVariantRefusesAnEmptySelectionAndSavesATickedOne() throws Exception {
        DialogQueue.getInstance().showDialogIfIdle(40, null);
        ShadowLooper.idleMainLooper();
        Fragment dialog = TestSupport.managedDialog(activity);
        assertTrue(dialog instanceof RouteTabsFragment);
        // Scoped to the dialog, this view model is separate from the routes page's own instance.
        RoutesViewModel tabs = new ViewModelProvider(dialog).get(RoutesViewModel.class);
        // Waits for the routes to load before the selection is changed.
        TestSupport.waitFor(() -> Boolean.TRUE.equals(tabs.routesLoaded.getValue()));
        tabs.favoriteIds.setValue(new ArrayList<>());
        // Pressing the positive button with nothing ticked must leave the dialog open, since it is
        // still added.
        dialog.getView().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isAdded());
        // button3, the neutral button, must tick routes again. The next assert requires the list
        // to be non-empty.
        dialog.getView().findViewById(android.R.id.button3).performClick();
        ArrayList<Long> ticked = new ArrayList<>(tabs.favoriteIds.getValue());
        assertFalse(ticked.isEmpty());
        dialog.getView().findViewById(android.R.id.button1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(ticked, AppPreferences.getSelectedRouteIds());
    }
}
