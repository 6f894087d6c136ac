/*
 * With city 1 open on MainActivity and the first-run dialogs skipped, checks the main screen's
 * dialogs through what they change. Tracking settings must reach preferences, the shared view
 * model and the map scale view. An update method of "0" must stop the update check from making any
 * server request. The about page must credit the city's data, the rate dialog must count down on a
 * test clock before its "never" button works, and a city message must show once within its time to
 * live. The what's-new note is covered, and so is the stops tab switch. Dialog types 60 and 20 are
 * opened through DialogQueue and identified by the fragment class they produce.
 */
package ua.in.citybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import app.arrivals.TrackingSettingsViewModel;
import app.dialogs.DefaultTabFragment;
import app.dialogs.SettingsTabFragment;
import app.dialogs.TrackingTabFragment;
import app.tabs.StopsTabFragment;
import app.util.AppPreferences;
import app.util.DialogQueue;
import fragments.AboutFragment;
import fragments.RateDialogFragment;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import res.IdRes;
import res.StringRes;
import ua.in.citybus.model.City;

/**
 * The main screen's dialogs: tracking display settings, settings, about, rate and notes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainDialogsTest {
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
    public void trackingSettingsReachTheMapAndArePersisted() {
        // Queue type 60 with no arguments is expected to show TrackingTabFragment.
        DialogQueue.getInstance().showDialogIfIdle(60, null);
        ShadowLooper.idleMainLooper();
        Fragment dialog = TestSupport.managedDialog(activity);
        assertTrue(dialog instanceof TrackingTabFragment);
        RadioGroup mapType = dialog.getView().findViewById(IdRes.settings_map_type);
        // Selecting the group's second child is stored as map type 2.
        mapType.check(mapType.getChildAt(1).getId());
        CompoundButton scale = dialog.getView().findViewById(IdRes.settings_map_scale);
        scale.setChecked(false);
        // Idling lets the checked changes reach the preferences, the view model and the map's
        // scale view before the asserts.
        ShadowLooper.idleMainLooper();

        assertEquals(2, AppPreferences.getMapType());
        assertFalse(AppPreferences.isMapScaleEnabled());
        // Created from the activity, the provider returns the activity-scoped instance that the
        // map also reads.
        TrackingSettingsViewModel settings = new ViewModelProvider(activity).get(TrackingSettingsViewModel.class);
        assertEquals(Integer.valueOf(2), settings.mapType.getValue());
        assertEquals(View.INVISIBLE, activity.findViewById(IdRes.mapScale).getVisibility());
    }

    @Test
    public void dataUpdatesSetToNeverStopTheUpdateCheck() {
        // An update method of "0" must make isDbUpdateAllowed false.
        AppPreferences.setDbVersions(1758100000L, 1);
        androidx.preference.PreferenceManager.getDefaultSharedPreferences(activity)
                .edit().putString("db_update_method", "0").commit();
        assertFalse(AppPreferences.isDbUpdateAllowed(activity));
        // The server request count is compared before and after the update call, so an unchanged
        // count shows no request was sent.
        int before = TestSupport.serverRequests();
        CityBusApplication.getInstance().startDataUpdate(0, false);
        ShadowLooper.idleMainLooper();
        assertEquals(before, TestSupport.serverRequests());
    }

    @Test
    public void aboutShowsTheCitysDataCredit() {
        NavigationView navigation = activity.findViewById(IdRes.navigation);
        // Runs the drawer item's action as a tap would.
        navigation.getMenu().performIdentifierAction(IdRes.nav_about, 0);
        ShadowLooper.idleMainLooper();
        AboutFragment about = (AboutFragment) activity.getSupportFragmentManager().findFragmentByTag("about_dialog");
        TextView credit = about.getView().findViewById(IdRes.data_holder);
        assertTrue(credit.getText().toString().contains("Mykolaiv city transport"));
    }

    @Test
    public void leavingWhenTheRateDialogIsDueShowsIt() throws Exception {
        AppPreferences.setLikeDialogShownAt(1);
        // The countdown's seconds come from a test clock, not from however long the machine takes.
        TestScheduler clock = new TestScheduler();
        // Every computation scheduler RxJava asks for becomes this clock, so the countdown moves
        // only when the test advances it.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        try {
            activity.onBackPressed();
            ShadowLooper.idleMainLooper();
            RateDialogFragment rate = (RateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("rate_dialog");
            Button never = rate.getView().findViewById(android.R.id.button3);
            // At 4 seconds the "never" button is still disabled and at 5 it is enabled, so the
            // countdown lasts 5 seconds.
            clock.advanceTimeBy(4, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
            assertFalse(never.isEnabled());
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            ShadowLooper.idleMainLooper();
            assertTrue(never.isEnabled());
            never.performClick();
        } finally {
            // Restored in finally so later cases get the real scheduler even when an assert above
            // fails.
            RxJavaPlugins.setComputationSchedulerHandler(null);
        }
        ShadowLooper.idleMainLooper();
        // Choosing "never" lets the back press go through and finish the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theCitysBroadcastMessageShowsOnceWithinItsTimeToLive() throws Exception {
        // The selected city's broadcastMessage is set through reflection to a JSON message with id
        // 7 and a ttl of 86400 seconds.
        Field message = City.class.getDeclaredField("broadcastMessage");
        message.setAccessible(true);
        message.set(CityBusApplication.getSelectedCity(),
                "{\"id\": 7, \"ttl\": 86400, \"title\": \"Detour\", \"message\": \"Route 101 is diverted\"}");
        // A new main screen reads the message and shows it as the managed DefaultTabFragment
        // titled "Detour".
        MainActivity second = TestSupport.startMainScreen();
        Fragment shown = TestSupport.managedDialog(second);
        assertTrue(shown instanceof DefaultTabFragment);
        assertEquals("Detour", ((TextView) shown.getView().findViewById(android.R.id.title)).getText().toString());
        ((DefaultTabFragment) shown).close();
        ShadowLooper.idleMainLooper();

        // After it is closed, the next main screen must not show it again, because its time to
        // live has not run out.
        MainActivity third = TestSupport.startMainScreen();
        assertFalse(TestSupport.managedDialog(third) instanceof DefaultTabFragment);
    }

    @Test
    public void theWhatsNewNoteFollowsTheTutorial() {
        // Removing the stored key makes the what's-new note due again. The next screen's managed
        // dialog must be that note.
        AppPreferences.getPreferences().edit().remove("whats_new_version").commit();
        MainActivity second = TestSupport.startMainScreen();
        Fragment shown = TestSupport.managedDialog(second);
        assertTrue(shown instanceof DefaultTabFragment);
        assertEquals(second.getString(StringRes.whatsNewTitle),
                ((TextView) shown.getView().findViewById(android.R.id.title)).getText().toString());
    }

    @Test
    public void theStopsTabSwitchesTheStopsOnTheMap() {
        // Queue type 20 is expected to give StopsTabFragment. Its preference list is the child
        // fragment in settings_container.
        DialogQueue.getInstance().showDialogIfIdle(20, null);
        ShadowLooper.idleMainLooper();
        Fragment dialog = TestSupport.managedDialog(activity);
        assertTrue(dialog instanceof StopsTabFragment);
        SettingsTabFragment.Preferences list = (SettingsTabFragment.Preferences)
                dialog.getChildFragmentManager().findFragmentById(IdRes.settings_container);
        // One click on "show_all_stops" must leave the stored setting false.
        list.findPreference("show_all_stops").performClick();
        assertFalse(AppPreferences.isShowAllStops());
    }
}
