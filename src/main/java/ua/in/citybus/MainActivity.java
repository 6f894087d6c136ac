/*
 * Hosts one page at a time in fragment_container, with the tracking map as the bottom back-stack
 * entry and other pages replaced on top of it. onCreate applies the saved theme, language and
 * keep-screen-on setting, hands the fragment manager to DialogQueue, and queues any due broadcast.
 * It then sets up the tutorial and ads and starts the remote config fetch. The drawer and
 * RouteInfoDialog switch pages through navigateToPage, whose numbers match
 * BaseFragment.getPageIndex so that getCurrentPage can tell which page is shown. Back tries, in
 * order: closing the drawer, the page's own handler, popping a page, the rate dialog, and finally
 * the city list.
 */
package ua.in.citybus;

import res.BaseFragment;
import res.IdRes;
import res.LayoutRes;
import res.StyleRes;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.arrivals.TrackingMapFragment;
import app.routes.RoutesPagerFragment;
import app.routes.ui.SearchFragment;
import app.stops.StopsFragment;
import app.util.AdsController;
import app.util.AppPreferences;
import app.util.DialogQueue;
import app.util.RemoteConfig;
import app.util.UiUtils;

import fragments.AboutFragment;
import fragments.RateDialogFragment;

import java.util.Locale;

import ua.in.citybus.feedback.FeedbackActivity;
import ua.in.citybus.materialshowcaseview.ShowcaseTutorial;
import ua.in.citybus.model.City;

/**
 * The main screen of the selected city: its pages in one container, a navigation drawer, the
 * managed dialogs, the tutorial and the ads.
 */
public class MainActivity extends AppCompatActivity {
    private DrawerLayout drawer;
    private FragmentManager fragmentManager;
    private ShowcaseTutorial showcase;
    private AdsController adsController;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored value "default" keeps the system locale; any other value wraps the context in
        // that locale before the activity uses it, so resources resolve in the chosen language.
        String lang = AppPreferences.getAppLanguage();
        super.attachBaseContext(lang.equals("default") ? newBase
                : UiUtils.createLocalizedContext(newBase, new Locale(lang)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView, or the layout inflates
        // with the manifest theme.
        if (AppPreferences.getAppStyle() == 1) {
            setTheme(StyleRes.alternate_theme);
        }
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_main);
        if (AppPreferences.isKeepScreenOn()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        drawer = findViewById(IdRes.drawer_layout);
        NavigationView navigation = findViewById(IdRes.navigation);
        navigation.setNavigationItemSelectedListener(this::onNavigationItemSelected);
        fragmentManager = getSupportFragmentManager();
        // Registered here and again in every onResume, and cleared in onDestroy with the same
        // manager instance.
        DialogQueue.getInstance().setFragmentManager(fragmentManager);
        showBroadcastIfDue();
        showcase = new ShowcaseTutorial(this, null);
        adsController = new AdsController(this);
        adsController.requestConsentInfo();
        // Only a fresh start adds the tracking map, because after recreation the fragment manager
        // restores the pages and back stack itself. Naming its entry tracking_fragment lets
        // navigateToPage(1) pop back to it.
        if (savedInstanceState == null) {
            fragmentManager.beginTransaction()
                    .replace(IdRes.fragment_container, new TrackingMapFragment(), "tracking_fragment")
                    .addToBackStack("tracking_fragment")
                    .commit();
        }
        // The remote config fetch with the city list check starts the selected city's data update.
        CityBusApplication.getInstance().fetchRemoteConfig(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set again on each resume so the queue holds this activity's manager whenever the
        // activity is in front.
        DialogQueue.getInstance().setFragmentManager(fragmentManager);
        DialogQueue.getInstance().onResume();
        adsController.refreshAds();
    }

    @Override
    protected void onPause() {
        // Runs before super.onPause; onResume refreshes the ads again.
        adsController.cancelRetry();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        DialogQueue.getInstance().clearFragmentManager(fragmentManager);
        adsController.onDestroy();
        super.onDestroy();
    }

    private boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The drawer closes for every item, and returning true reports every item as handled.
        setDrawerOpen(false);
        if (id == IdRes.nav_tracking) {
            navigateToPage(1);
        } else if (id == IdRes.nav_routes) {
            navigateToPage(2);
        } else if (id == IdRes.nav_search) {
            navigateToPage(3);
        } else if (id == IdRes.nav_stops) {
            navigateToPage(5);
        } else if (id == IdRes.nav_favourites) {
            // Favourites and settings are DialogQueue dialogs 30 and 50, requested through
            // showDialogIfIdle.
            DialogQueue.getInstance().showDialogIfIdle(30, null);
        } else if (id == IdRes.nav_settings) {
            DialogQueue.getInstance().showDialogIfIdle(50, null);
        } else if (id == IdRes.nav_feedback) {
            startActivity(new Intent(this, FeedbackActivity.class));
        } else if (id == IdRes.nav_share) {
            shareApp();
        } else if (id == IdRes.nav_about) {
            new AboutFragment().show(fragmentManager, "about_dialog");
        } else if (id == IdRes.nav_city) {
            // Changing city hands the current city id to CitiesActivity and finishes this screen,
            // so back from the city list does not return here.
            Intent intent = new Intent(this, CitiesActivity.class);
            intent.putExtra("city_id", CityBusApplication.getSelectedCity().getId());
            startActivity(intent);
            finish();
        }
        return true;
    }

    /**
     * The city's broadcast message, or else the remote-config one, once per id and time to live.
     */
    private void showBroadcastIfDue() {
        City city = CityBusApplication.getSelectedCity();
        // The city's own message wins; the remote config message is used only when the city has
        // none or parsing it gives null.
        Bundle message = city != null && city.getBroadcastMessage() != null ? city.parseBroadcastMessage() : null;
        if (message == null) {
            message = RemoteConfig.getBroadcastMessage();
        }
        // Due and shown states are keyed by both the message id and the city id, so a message also
        // needs a selected city.
        if (city != null && message != null
                && AppPreferences.isBroadcastDue(message.getInt("id"), message.getInt("ttl"), city.getId())) {
            AppPreferences.saveBroadcastShown(message.getInt("id"), city.getId());
            // Queued as dialog 10 with the message bundle as its arguments.
            DialogQueue.getInstance().enqueue(10, message, 0);
        }
    }

    public void setDrawerOpen(boolean open) {
        if (open) {
            drawer.openDrawer(GravityCompat.START);
        } else {
            drawer.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Stops polling the vehicles after a long continuous use, until the page starts again.
     */
    public void pauseBusTracking() {
        // The map is found by the tag it was added with; when it is absent, nothing happens.
        Fragment fragment = fragmentManager.findFragmentByTag("tracking_fragment");
        if (fragment instanceof TrackingMapFragment) {
            ((TrackingMapFragment) fragment).getTrackingViewModel().trackingEnabled.setValue(false);
        }
    }

    public ShowcaseTutorial getShowcase() {
        return showcase;
    }

    public int getCurrentPage() {
        // A page that is not a BaseFragment, or an empty container, counts as page 0.
        Fragment fragment = fragmentManager.findFragmentById(IdRes.fragment_container);
        return fragment instanceof BaseFragment ? ((BaseFragment) fragment).getPageIndex() : 0;
    }

    /**
     * Pages 1 tracking map, 2 routes, 3 journey search and 5 stops; the tracking map is the root,
     * the first back-stack entry, named as its tag.
     */
    public void navigateToPage(int page) {
        // Nothing happens once state is saved, since a commit then would throw, or when the
        // requested page is already shown.
        if (fragmentManager.isStateSaved() || page == getCurrentPage()) {
            return;
        }
        Fragment fragment;
        String tag;
        switch (page) {
            case 1:
                // Flag 0 pops every entry above tracking_fragment and keeps the map, e.g. the
                // stack [map, routes, stops] becomes [map].
                fragmentManager.popBackStack("tracking_fragment", 0);
                return;
            case 2:
                fragment = new RoutesPagerFragment();
                tag = "routes_fragment";
                break;
            case 3:
                fragment = new SearchFragment();
                tag = "routes_search_fragment";
                break;
            case 5:
                fragment = new StopsFragment();
                tag = "stops_fragment";
                break;
            // Page numbers other than 1, 2, 3 and 5 are ignored.
            default:
                return;
        }
        // Each page is pushed with its tag as the back-stack name, so going map, routes, stops
        // gives [map, routes, stops], and back walks down that list.
        fragmentManager.beginTransaction()
                .replace(IdRes.fragment_container, fragment, tag)
                .addToBackStack(tag)
                .commit();
    }

    public void shareApp() {
        AdsController.shareApp(this);
    }

    public void onAdBlockStateChanged(boolean blocked) {
        // Logs an ad_block analytics event whose value parameter is the new blocked state.
        Bundle params = new Bundle();
        params.putBoolean("value", blocked);
        FirebaseAnalytics.getInstance(this).logEvent("ad_block", params);
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            setDrawerOpen(false);
            return;
        }
        // A page returning true from onBackPressed stops all further handling here.
        Fragment fragment = fragmentManager.findFragmentById(IdRes.fragment_container);
        if (fragment instanceof BaseFragment && ((BaseFragment) fragment).onBackPressed()) {
            return;
        }
        // More than one entry means a page sits above the tracking map; a single entry means only
        // the map is left.
        if (fragmentManager.getBackStackEntryCount() > 1) {
            fragmentManager.popBackStack();
            return;
        }
        // When the rate dialog is due, this press only opens it and the activity stays.
        if (AppPreferences.isLikeDialogDue(RemoteConfig.getLikeDialogShowPeriod())) {
            new RateDialogFragment().show(fragmentManager, "rate_dialog");
            return;
        }
        // Back from the tracking map leaves the city for the city list.
        startActivity(new Intent(this, CitiesActivity.class));
        // finish after starting CitiesActivity so this screen leaves the task instead of staying
        // under the city list.
        finish();
    }
}
