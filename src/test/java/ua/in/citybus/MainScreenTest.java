/*
 * Opens city 1 on MainActivity before each case and checks the main screen. This covers drawer
 * navigation and back handling between pages and the tutorial that shows once until it is reset in
 * settings. It also covers the share chooser and its analytics log, the new-version banner raised
 * by remote config, and the banner shown when the server returns 503. Pages are identified by the
 * number getCurrentPage returns. The tutorial is detected by searching the window's view tree for
 * a RouteGraph.
 */
package ua.in.citybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import app.arrivals.TrackingMapFragment;
import app.arrivals.TrackingViewModel;
import app.dialogs.SettingsTabFragment;
import app.routes.RouteTabsFragment;
import app.util.DialogQueue;
import res.IdRes;
import res.StringRes;
import ua.in.citybus.materialshowcaseview.RouteGraph;

/**
 * An opened city: the main screen, its pages, the live tracking map and the tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity activity;

    @BeforeClass
    public static void needsStore() {
        TestSupport.assumeStoreAvailable();
    }

    @Before
    public void openCity() throws Exception {
        activity = TestSupport.openMainScreen(1);
    }

    private void pick(int item) {
        // Runs the drawer item's action as a tap would and drains the looper so the page switch
        // has happened before the caller asserts.
        NavigationView navigation = activity.findViewById(IdRes.navigation);
        navigation.getMenu().performIdentifierAction(item, 0);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void drawerOpensThePagesAndBackReturnsToTheCityList() {
        // A new user's stops tutorial opens a stop's sheet, which back would close first.
        TestSupport.skipFirstRunDialogs();
        pick(IdRes.nav_routes);
        // Page numbers seen here: tracking 1, routes 2, search 3, stops 5.
        assertEquals(2, activity.getCurrentPage());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getCurrentPage());
        pick(IdRes.nav_search);
        assertEquals(3, activity.getCurrentPage());
        pick(IdRes.nav_tracking);
        assertEquals(1, activity.getCurrentPage());
        // The stops page opened over another page goes back to the tracking map.
        pick(IdRes.nav_search);
        pick(IdRes.nav_stops);
        assertEquals(5, activity.getCurrentPage());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(1, activity.getCurrentPage());
        // Back on the tracking page leaves the city and starts CitiesActivity, read from the
        // started intents.
        activity.onBackPressed();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CitiesActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theTutorialShowsOnceUntilItIsResetInTheSettings() throws Exception {
        // The tutorial appears only after later main-looper work, so the view tree is polled until
        // a RouteGraph shows up.
        TestSupport.waitFor(() -> find(activity.getWindow().getDecorView()) != null);
        find(activity.getWindow().getDecorView()).findViewById(IdRes.tutorial_skip).performClick();
        // After the skip, the queue's next managed dialog is expected to be RouteTabsFragment.
        TestSupport.waitFor(() -> TestSupport.managedDialog(activity) instanceof RouteTabsFragment);
        MainActivity second = TestSupport.startMainScreen();
        // A second main screen shows no RouteGraph, so the tutorial is shown once.
        assertNull(find(second.getWindow().getDecorView()));

        // Queue type 50 opens the settings dialog whose preference list holds "tutorial_reset".
        DialogQueue.getInstance().showDialog(50, null);
        ShadowLooper.idleMainLooper();
        SettingsTabFragment.Preferences settings = (SettingsTabFragment.Preferences) TestSupport.managedDialog(second)
                .getChildFragmentManager().findFragmentById(IdRes.settings_container);
        settings.findPreference("tutorial_reset").performClick();
        MainActivity third = TestSupport.startMainScreen();
        // After the reset, a third screen shows the tutorial again.
        TestSupport.waitFor(() -> find(third.getWindow().getDecorView()) != null);
    }

    @Test
    public void shareOpensTheChooserWithTheShareText() {
        pick(IdRes.nav_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is share_text formatted with the app's package name.
        assertEquals(activity.getString(StringRes.share_text, "ua.in.citybus.mykolayiv"), send.getStringExtra(Intent.EXTRA_TEXT));
        // The share must also be logged as an analytics event, found in the log under tag "FA".
        assertTrue(ShadowLog.getLogsForTag("FA").stream().anyMatch(log -> log.msg.equals("Logging event: share")));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aNewerAppVersionInTheRemoteConfigRaisesItsBannerAfterTheFetch() throws Exception {
        // The remote config instance's private "defaults" field is read through reflection. A copy
        // of it is written back advertising version code 3900, so the original map object is left
        // unchanged.
        Field field = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        field.setAccessible(true);
        Map<String, String> config = new HashMap<>((Map<String, String>) field.get(FirebaseRemoteConfig.getInstance()));
        config.put("app_newest_version_code", "3900");
        config.put("app_newest_version", "3.9.0");
        field.set(FirebaseRemoteConfig.getInstance(), config);
        MainActivity second = TestSupport.startMainScreen();
        TrackingMapFragment map = (TrackingMapFragment) second.getSupportFragmentManager()
                .findFragmentByTag("tracking_fragment");
        // State 0 in activeStates is expected once the new screen has fetched the config that
        // advertises the newer version.
        assertTrue(map.getTrackingViewModel().activeStates.contains(0));
    }

    @Test
    public void aServerErrorShowsTheBanner() throws Exception {
        TrackingMapFragment map = (TrackingMapFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("tracking_fragment");
        TrackingViewModel tracking = map.getTrackingViewModel();
        // 1000 forced 503 replies keep tracking requests failing long enough for the poll. The
        // finally block clears them so other cases get normal replies.
        TestSupport.server().failNext(503, 1000);
        try {
            TestSupport.waitFor(() -> Integer.valueOf(503).equals(tracking.busesStatus.getValue()));
        } finally {
            TestSupport.server().failNext(0, 0);
        }
        ShadowLooper.idleMainLooper();
        // After the 503, the info banner must be visible with the title_feed_new_version title.
        assertEquals(View.VISIBLE, activity.findViewById(IdRes.info_layout).getVisibility());
        assertEquals(activity.getString(StringRes.title_feed_new_version),
                ((TextView) activity.findViewById(IdRes.info_title)).getText().toString());
    }

    /**
     * Searches the tree depth-first and returns the first RouteGraph found, or null when the tree
     * has none.
     */
    private static RouteGraph find(View view) {
        if (view instanceof RouteGraph) {
            return (RouteGraph) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RouteGraph found = find(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
