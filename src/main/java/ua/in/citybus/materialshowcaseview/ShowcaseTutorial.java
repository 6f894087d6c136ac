/*
 * Runs a step-by-step onboarding tutorial across the app's screens and stores each step's progress
 * as an int in a private SharedPreferences file, under the key "status_" plus the step name. The
 * show methods return at once when the global skip key holds -1. Otherwise they build a RouteGraph
 * for each step whose key still reads 0 and start a ShowcaseSequence. Dismiss listeners move the
 * UI forward (opening tabs, toggling TrackingViewModel LiveData flags, selecting a stop) so that
 * the next screen's step can appear. The tutorial ends through the skip button on the first
 * tracking step or the final step in showErrorsStep; both run finishTutorial on the main thread
 * 250 ms later through an Rx timer held in disposables.
 */
package ua.in.citybus.materialshowcaseview;

import res.StringRes;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.arrivals.TrackingViewModel;
import app.arrivals.TrackingMapFragment;
import app.routes.ui.SearchFragment;
import app.stops.StopsFragment;
import app.util.AppPreferences;
import app.util.DialogQueue;
import app.util.UiUtils;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.concurrent.TimeUnit;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.MainActivity;
import ua.in.citybus.model.Stop;

public class ShowcaseTutorial
{
    /**
     * Step names. The stored key is STATUS_PREFIX plus the name. STATUS_SKIP also serves as the
     * global "tutorial skipped" flag read by isTutorialSkipped, and the final step passes it to
     * singleUse.
     */
    private static final String
            STATUS_SKIP = "skip",
            STATUS_TRACKING_START = "tracking_start",
            STATUS_TRACKING_MAP = "tracking_map",
            STATUS_TRACKING_ROUTES = "tracking_routes_list",
            STATUS_TRACKING_DRAWER = "tracking_menu_button",
            STATUS_TRACKING_INFO = "tracking_info",
            STATUS_TRACKING_STOP = "tracking_stop_smart",
            STATUS_ROUTES = "routes",
            STATUS_SEARCH_START = "search_start",
            STATUS_SEARCH_LIST = "search_list_start",
            STATUS_STOPS = "stops",
            STATUS_STOPS_SMART = "stops_smart",
            STATUS_ERRORS = "errors";

    private static final String PREFS_NAME = "material_showcaseview_prefs";
    private static final String STATUS_PREFIX = "status_";
    /**
     * A missing key reads as VALUE_PENDING, so on a fresh install every step counts as pending
     * until something writes VALUE_SKIP.
     */
    private static final int VALUE_PENDING = 0;
    private static final int VALUE_SKIP = -1;

    /**
     * Cast to MainActivity in openTabIfAlive and showRoutesPage, so any host passed in must be a
     * MainActivity for those paths.
     */
    private final FragmentActivity host;
    private final SharedPreferences prefs;
    private final CompletionListener listener;
    /**
     * Screen density, read once in the constructor and used to turn dp values into pixels. For
     * example, 4 dp at density 2.5 gives (int) 10.0 = 10 px.
     */
    private final float density;

    /**
     * Holds the 250 ms timers that lead to finishTutorial. Clearing it disposes any timer that has
     * not fired yet, so finishTutorial is then not called.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public ShowcaseTutorial(FragmentActivity act, CompletionListener l)
    {
        host = act;
        density = UiUtils.getDensity(act);
        prefs = getPrefs();
        listener = l;
    }

    /**
     * Runs after the tutorial ends, whether skipped or completed. It queues the route picker,
     * resumes the paused DialogQueue and makes it process the next entry, then notifies the
     * listener, which may be null.
     */
    private void finishTutorial()
    {
        DialogQueue queue = DialogQueue.getInstance();
        queue.enqueue(40,null, 2);
        queue.setFlowLocked(false);
        queue.showNext();

        if(listener != null) listener.onFinished();
    }

    public static SharedPreferences getPrefs()
    {
        // Goes through the application instance, not the host, so the static helpers can read and
        // write progress without an activity.
        return CityBusApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isTutorialSkipped()
    {
        SharedPreferences prefs = getPrefs();
        // Only an explicit -1 counts as skipped; a missing key (default 0) means the tutorial is
        // still active.
        return (prefs.getInt(STATUS_PREFIX + STATUS_SKIP, VALUE_PENDING) == VALUE_SKIP);
    }

    private void openTabIfAlive(int idTab)
    {
        // Navigation is suppressed while the activity is being recreated or is finishing, so a
        // dismiss that arrives at that moment changes nothing.
        if(!host.isChangingConfigurations() && !host.isFinishing()) {
            ((MainActivity) host).navigateToPage(idTab);
        }
    }

    private void showRoutesPage()
    {
        // The cast runs before the alive check, so a host that is not a MainActivity fails here
        // even when it is finishing.
        MainActivity ma = (MainActivity) host;
        if(!host.isChangingConfigurations() && !host.isFinishing()) {
            ma.setDrawerOpen(false);
            ma.navigateToPage(2);
        }
    }

    public static void setAllStatuses(boolean showcaseEnabled)
    {
        // All 13 keys, STATUS_SKIP included, get the same value. For example, setAllStatuses(true)
        // writes 0 to each key, which makes every step pending and clears the global skip; false
        // writes -1 to each key.
        int newValue = (showcaseEnabled ? VALUE_PENDING : VALUE_SKIP);
        String[] statuses = new String[] {
                STATUS_SKIP,
                STATUS_TRACKING_START, STATUS_TRACKING_MAP,
                STATUS_TRACKING_ROUTES, STATUS_TRACKING_DRAWER,
                STATUS_TRACKING_STOP, STATUS_TRACKING_INFO,
                STATUS_ROUTES,
                STATUS_SEARCH_START, STATUS_SEARCH_LIST,
                STATUS_STOPS, STATUS_STOPS_SMART,
                STATUS_ERRORS
        };

        SharedPreferences prefs = getPrefs();
        putStatuses(statuses, newValue, prefs);
    }

    private static void putStatuses(String[] statuses, int newValue,
                                    SharedPreferences prefs)
    {
        // A single editor batches every write. apply updates the in-memory prefs at once and
        // writes to disk in the background, so later reads through the same prefs already see the
        // new values.
        SharedPreferences.Editor editor = prefs.edit();
        for(String statusName : statuses) {
            editor.putInt(STATUS_PREFIX + statusName, newValue);
        }
        editor.apply();
    }

    /**
     * Marks every step skipped and clears the shown flag in AppPreferences.
     * It does not make steps pending again.
     */
    private static void skipAllSteps()
    {
        setAllStatuses(false);
        AppPreferences.setTutorialShown(false);
    }

    private boolean isStepPending(String status)
    {
        // Only exactly 0 counts as pending; -1 or any other stored value means the step is done or
        // skipped.
        int currValue = prefs.getInt(STATUS_PREFIX + status, VALUE_PENDING);
        return (currValue == VALUE_PENDING);
    }

    public void showStopsSmart(ViewGroup stopInfo)
    {
        // The global skip check comes before the per-step check, so a skipped tutorial shows
        // nothing even if single keys still read 0.
        if(isTutorialSkipped()) return;

        // At density 2, pad is 8 px and the shape padding of 32*4 dp is 256 px.
        int pad = (int) (4*density);

        ShowcaseSequence sequence = new ShowcaseSequence(host);

        if(isStepPending(STATUS_STOPS_SMART)) {
            RouteGraph r1 = new RouteGraph.Builder(host)
                    .setTarget(stopInfo)
                    .setTargetPadding(pad, pad)
                    .setShapePadding((int)(32*4*density))
                    .setTitleText(StringRes.tutorial_stops_smart_title)
                    .setContentText(StringRes.tutorial_stops_smart_text)
                    .setDismissText(StringRes.tutorial_next)
                    .singleUse(STATUS_STOPS_SMART)
                    .setListener(new SequenceListener() {
                        @Override
                        public void onDismissed(RouteGraph routeGraph) {
                            // After the smart-stop hint is dismissed, the pager switches to page
                            // 1, provided the activity is still alive.
                            openTabIfAlive(1);
                        }

                        @Override
                        public void onDisplayed(RouteGraph routeGraph) {

                        }
                    }).build();
            sequence.addView(r1);
        }

        // The sequence is started even when no view was added.
        sequence.start();
    }

    public void showTrackingSteps(final TrackingMapFragment trackingFragment,
                                  final View mapButton, final View trackingBtns,
                                  final View infoBtn, ViewGroup stopInfo)
    {
        if(isTutorialSkipped()) return;

        // layout mode 1 needs a wider padding around the targets
        int pad = (int) ((AppPreferences.getAppStyle() == 1 ? 20 : 4) * density);

        // Steps run in the order they are added: start, map, info, routes list, stop, drawer. Each
        // one is added only if its own key is still pending.
        ShowcaseSequence sequence = new ShowcaseSequence(host);

        if(isStepPending(STATUS_TRACKING_START)) {
            // ViewModelProvider scoped to trackingFragment returns that fragment's own
            // TrackingViewModel, so the flags set here change the fragment's live UI. Each block
            // looks it up again in the same way.
            final TrackingViewModel trackingModel =
                    new ViewModelProvider(trackingFragment).get(TrackingViewModel.class);

            final RouteGraph r1 = new RouteGraph.Builder(host)
                    .withoutTarget()
                    .setTitleText(StringRes.tutorial_tracking_start_title)
                    .setContentText(StringRes.tutorial_tracking_start_text)
                    .setDismissText(StringRes.tutorial_tracking_start_dismiss)
                    .setSkipText(StringRes.tutorial_tracking_start_skip)
                    .singleUse(STATUS_TRACKING_START)
                    .build();
            // The skip button on the first step ends the whole tutorial. It marks every key -1
            // first, so any later show call returns at once, then stops the sequence, removes this
            // step and hides the info panel.
            r1.setSkipListener(view -> {
                skipAllSteps();

                sequence.cancel();
                r1.hide();
                r1.detach();
                trackingModel.infoVisible.setValue(false);

                FirebaseAnalytics.getInstance(CityBusApplication.getInstance()).logEvent("tutorial_skipped", null);

                // The timer emits on the computation scheduler and is observed on the main thread,
                // so finishTutorial, which touches the dialog queue and the listener, runs on the
                // UI thread after a 250 ms delay.
                disposables.add(Observable
                        .timer(250, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(delay -> finishTutorial()));
            });
            sequence.addView(r1);
        }

        if(isStepPending(STATUS_TRACKING_MAP)) {
            final RouteGraph r2 = new RouteGraph.Builder(host)
                    .withoutTarget()
                    .setTitleText(StringRes.tutorial_tracking_map_title)
                    .setContentText(StringRes.tutorial_tracking_map_text)
                    .setDismissText(StringRes.tutorial_next)
                    .setSkipText(StringRes.tutorial_tracking_map_skip)
                    .singleUse(STATUS_TRACKING_MAP)
                    .build();
            sequence.addView(r2);
            // Skipping at the map step marks only the six tracking keys -1. The routes, search,
            // stops, errors and global keys stay as they are, so those later steps can still
            // appear, and the user is taken straight to the routes page.
            r2.setSkipListener(view -> {
                sequence.cancel();
                r2.detach();
                r2.hide();

                putStatuses(new String[]{
                        STATUS_TRACKING_START, STATUS_TRACKING_MAP,
                        STATUS_TRACKING_INFO, STATUS_TRACKING_ROUTES,
                        STATUS_TRACKING_STOP, STATUS_TRACKING_DRAWER
                }, VALUE_SKIP, prefs);
                showRoutesPage();
            });
        }

        if(isStepPending(STATUS_TRACKING_INFO)) {
            final TrackingViewModel trackingModel =
                    new ViewModelProvider(trackingFragment).get(TrackingViewModel.class);
            // The flag is set while the sequence is being built, before the step is displayed, and
            // the listener below sets it back to false on dismiss.
            trackingModel.infoVisible.setValue(true);

            RouteGraph.Builder b3 = new RouteGraph.Builder(host)
                    .setTargetPadding(pad, pad)
                    .setShapePadding((int)(3*4*density))
                    .setTarget(infoBtn)
                    .setTitleText(StringRes.tutorial_tracking_info_title)
                    .setContentText(StringRes.tutorial_tracking_info_text)
                    .setDismissText(StringRes.tutorial_next)
                    .singleUse(STATUS_TRACKING_INFO);
            b3.setListener(new SequenceListener() {
                @Override
                public void onDismissed(RouteGraph r) {
                    // The panel is hidden again only if the activity is still alive; during
                    // recreation the flag stays true.
                    if(!host.isChangingConfigurations() && !host.isFinishing()) {
                        trackingModel.infoVisible.setValue(false);
                    }
                }

                @Override
                public void onDisplayed(RouteGraph r) {}
            });
            sequence.addView(b3.build());
        }

        if(isStepPending(STATUS_TRACKING_ROUTES)) {
            final TrackingViewModel trackingModel =
                    new ViewModelProvider(trackingFragment).get(TrackingViewModel.class);
            // Set at build time, like infoVisible above; the drawer step sets the same flag again.
            trackingModel.routesListVisible.setValue(true);

            RouteGraph.Builder b4 = new RouteGraph.Builder(host)
                    .setTargetPadding((int)(4*density), (int)(4*density))
                    .setTarget(trackingBtns)
                    .setTitleText(StringRes.tutorial_tracking_routes_title)
                    .setContentText(StringRes.tutorial_tracking_routes_text)
                    .setDismissText(StringRes.tutorial_next)
                    .singleUse(STATUS_TRACKING_ROUTES);
            b4.setListener(new SequenceListener() {
                @Override
                public void onDismissed(RouteGraph r) {
                    // Looks up a stop from the selected city's center and puts it into
                    // selectedStop before the next step, which targets stopInfo. The stop step
                    // clears it again.
                    Stop stop = CityBusApplication.getDatabase()
                            .findBestStop(CityBusApplication.getSelectedCity().getCenter());
                    trackingModel.selectedStop.setValue(stop);
                }

                @Override
                public void onDisplayed(RouteGraph r) {

                }
            });
            sequence.addView(b4.build());
        }

        if(isStepPending(STATUS_TRACKING_STOP)) {
            final TrackingViewModel trackingModel =
                    new ViewModelProvider(trackingFragment).get(TrackingViewModel.class);

            RouteGraph.Builder b5 = new RouteGraph.Builder(host)
                    .setTargetPadding(pad, pad)
                    .setTarget(stopInfo)
                    .setTitleText(StringRes.tutorial_tracking_stop_title)
                    .setContentText(StringRes.tutorial_tracking_stop_text)
                    .setDismissText(StringRes.tutorial_next)
                    .setShapePadding(0)
                    .singleUse(STATUS_TRACKING_STOP);
            b5.setListener(new SequenceListener() {
                @Override
                public void onDismissed(RouteGraph r) {
                    if(!host.isChangingConfigurations() && !host.isFinishing()) {
                        // Resets the stop selected when the routes-list step was dismissed, unless
                        // the activity is going away.
                        trackingModel.selectedStop.setValue(null);
                    }
                }

                @Override
                public void onDisplayed(RouteGraph r) {

                }
            });
            sequence.addView(b5.build());
        }

        if(isStepPending(STATUS_TRACKING_DRAWER)) {
            final TrackingViewModel trackingModel =
                    new ViewModelProvider(trackingFragment).get(TrackingViewModel.class);

            // Set again here because this step can be pending even when the routes-list step was
            // already done and its block skipped.
            trackingModel.routesListVisible.setValue(true);

            // Uses a rectangle shape with 17*4 = 68 dp of shape padding, for example 136 px at
            // density 2.
            RouteGraph.Builder b6 = new RouteGraph.Builder(host)
                    .setTarget(mapButton)
                    .setTitleText(StringRes.tutorial_tracking_menu_title)
                    .setContentText(StringRes.tutorial_tracking_menu_text)
                    .setDismissText(StringRes.tutorial_next)
                    .setShapePadding((int)(17*4*density))
                    .withRectangleShape().singleUse(STATUS_TRACKING_DRAWER);
            b6.setListener(new SequenceListener() {
                @Override
                public void onDismissed(RouteGraph r) {
                    // Dismissing the last tracking step closes the drawer and moves to page 2,
                    // which is where showRoutesStep's target lives by its name.
                    showRoutesPage();
                }

                @Override
                public void onDisplayed(RouteGraph r) {}
            });
            sequence.addView(b6.build());
        }

        sequence.start();
    }

    /**
     * Each shouldShow method is true only when the global skip is unset and that one step's key is
     * still 0. Only six steps have such a query.
     */
    public boolean shouldShowRoutes()
    {
        return (!isTutorialSkipped() &&
                isStepPending(STATUS_ROUTES));
    }

    public boolean shouldShowSearchList()
    {
        return (!isTutorialSkipped() &&
                isStepPending(STATUS_SEARCH_LIST));
    }

    public boolean shouldShowSearchStart()
    {
        return (!isTutorialSkipped() &&
                isStepPending(STATUS_SEARCH_START));
    }

    public boolean shouldShowStops()
    {
        return (!isTutorialSkipped() &&
                isStepPending(STATUS_STOPS));
    }

    public boolean shouldShowStopsSmart()
    {
        return (!isTutorialSkipped() &&
                isStepPending(STATUS_STOPS_SMART));
    }

    public boolean shouldShowTrackingMenu()
    {
        return (!isTutorialSkipped() &&
                isStepPending(STATUS_TRACKING_DRAWER));
    }

    public void clearDisposables()
    {
        // clear, not dispose, so the container stays usable for timers added after this call.
        disposables.clear();
    }

    public void showErrorsStep(final TrackingMapFragment trackingFragment, View errorList)
    {
        if(isTutorialSkipped()) return;

        // Wider padding for style 1: at density 2 that is 80 px, against 8 px otherwise.
        int pad = (int) ((AppPreferences.getAppStyle() == 1 ? 40 : 4) * density);

        ShowcaseSequence sequence = new ShowcaseSequence(host);
        if(isStepPending(STATUS_ERRORS)) {
            final TrackingViewModel trackingModel =
                    new ViewModelProvider(trackingFragment).get(TrackingViewModel.class);
            // Shows the error list before the step targets it; the dismiss listener hides it again
            // if the activity is alive.
            trackingModel.errorsVisible.setValue(true);

            RouteGraph.Builder b9 = new RouteGraph.Builder(host)
                    .setTarget(errorList)
                    .setTargetPadding(pad, pad)
                    .setShapePadding((int)(2*4*density))
                    .setTitleText(StringRes.tutorial_errors_title)
                    .setContentText(StringRes.tutorial_errors_text)
                    .setDismissText(StringRes.tutorial_next)
                    .singleUse(STATUS_ERRORS);
            b9.setListener(new SequenceListener() {
                @Override
                public void onDismissed(RouteGraph r) {
                    if(!host.isChangingConfigurations() && !host.isFinishing()) {
                        trackingModel.errorsVisible.setValue(false);
                    }
                }

                @Override
                public void onDisplayed(RouteGraph r) {}
            });
            sequence.addView(b9.build());

        }

        // The closing step is added even when the errors step is already done, so it runs whenever
        // the tutorial is not globally skipped. Its key is the global STATUS_SKIP key.
        final RouteGraph finalStep = new RouteGraph.Builder(host)
                .withoutTarget()
                .setTitleText(StringRes.tutorial_final_title)
                .setContentText(StringRes.tutorial_final_text)
                .setDismissText(StringRes.tutorial_final_dismiss)
                .singleUse(STATUS_SKIP)
                .setListener(new SequenceListener() {
                    // Ignores the timer's emitted value; it only adapts the Rx callback to
                    // finishTutorial.
                    private void finish(Long delay)
                    {
                        finishTutorial();
                    }

                    @Override
                    public void onDismissed(RouteGraph r) {
                        // If the activity is recreating or finishing, no analytics event is logged
                        // and finishTutorial is not scheduled from this dismiss.
                        if(host.isChangingConfigurations() || host.isFinishing()) {
                            return;
                        }

                        AppPreferences.setTutorialShown(false);

                        FirebaseAnalytics.getInstance(CityBusApplication.getInstance()).logEvent("tutorial_finished", null);

                        // Same 250 ms main-thread hand-off as the skip path, and it can be
                        // cancelled through clearDisposables.
                        disposables.add(Observable
                                .timer(250, TimeUnit.MILLISECONDS)
                                .subscribeOn(Schedulers.computation())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(f -> finish(f)));
                    }

                    @Override
                    public void onDisplayed(RouteGraph r) {

                    }
                }).build();
        sequence.addView(finalStep);

        sequence.start();
    }

    public void showRoutesStep(View drawedRoute)
    {
        if(isTutorialSkipped()) return;

        // Style 1 uses 16 dp of target padding, otherwise 4 dp. The negative shape padding of -4
        // dp shrinks the highlight, for example by 8 px at density 2.
        int pad = (int) ((AppPreferences.getAppStyle() == 1 ? 16 : 4) * density);

        ShowcaseSequence sequence = new ShowcaseSequence(host);

        if(isStepPending(STATUS_ROUTES)) {
            RouteGraph.Builder b7 = new RouteGraph.Builder(host)
                    .setTarget(drawedRoute)
                    .setTargetPadding(pad, pad)
                    .setShapePadding((int)(-4*density))
                    .setTitleText(StringRes.tutorial_routes_title)
                    .setContentText(StringRes.tutorial_routes_text)
                    .setDismissText(StringRes.tutorial_next)
                    .singleUse(STATUS_ROUTES);
            b7.setListener(new SequenceListener() {
                @Override
                public void onDismissed(RouteGraph r) {
                    // After the routes hint, page 3 is opened if the activity is still alive.
                    openTabIfAlive(3);
                }

                @Override
                public void onDisplayed(RouteGraph r) {

                }
            });
            // this step is shown on its own, not through the sequence
            b7.build().show(host);
        }

        // Nothing is ever added to this sequence, so starting it has no step to show.
        sequence.start();
    }

    public void showSearchListStep(View searchList)
    {
        if(isTutorialSkipped()) return;

        ShowcaseSequence sequence = new ShowcaseSequence(host);

        if(isStepPending(STATUS_SEARCH_LIST)) {
            // No target padding is set here, unlike the other targeted steps; the shape is pulled
            // in by 6 dp.
            RouteGraph.Builder b8 = new RouteGraph.Builder(host)
                    .setTarget(searchList)
                    .setShapePadding((int)(-6*density))
                    .setTitleText(StringRes.tutorial_search_list_title)
                    .setContentText(StringRes.tutorial_search_list_text)
                    .setDismissText(StringRes.tutorial_next)
                    .singleUse(STATUS_SEARCH_LIST);
            b8.setListener(new SequenceListener() {
                @Override
                public void onDismissed(RouteGraph r) {
                    // Moves on to page 5 after the search-list hint.
                    openTabIfAlive(5);
                }

                @Override
                public void onDisplayed(RouteGraph r) {

                }
            });
            sequence.addView(b8.build());
        }

        sequence.start();
    }

    public void showSearchStep(View searchBox, SearchFragment searchFragment)
    {
        if(isTutorialSkipped()) return;

        int pad = (int) ((AppPreferences.getAppStyle() == 1 ? 16 : 4) * density);

        ShowcaseSequence sequence = new ShowcaseSequence(host);

        if(isStepPending(STATUS_SEARCH_START)) {
            // Forces a circle shape around the search box, with the same style-dependent padding
            // as the routes step.
            RouteGraph.Builder b7 = new RouteGraph.Builder(host)
                    .setTarget(searchBox)
                    .withCircleShape()
                    .setTargetPadding(pad, pad)
                    .setShapePadding((int)(-4*density))
                    .setTitleText(StringRes.tutorial_search_start_title)
                    .setContentText(StringRes.tutorial_search_start_text)
                    .setDismissText(StringRes.tutorial_next)
                    .singleUse(STATUS_SEARCH_START);
            b7.setListener(new SequenceListener() {
                @Override
                public void onDismissed(RouteGraph r) {
                    if(host.isChangingConfigurations() || host.isFinishing()) {
                        return;
                    }
                    // Hands control to the search fragment to open its routes view, which leads
                    // toward the search-list step.
                    searchFragment.openRoutes();
                }

                @Override
                public void onDisplayed(RouteGraph r) {

                }
            });
            sequence.addView(b7.build());
        }

        sequence.start();
    }

    public void showStopsStep(ViewGroup splitStops, StopsFragment stopsFragment)
    {
        if(isTutorialSkipped()) return;

        ShowcaseSequence sequence = new ShowcaseSequence(host);

        // Computed after the sequence is created but used the same way: 16 dp for style 1,
        // otherwise 4 dp.
        int pad = (int) ((AppPreferences.getAppStyle() == 1 ? 16 : 4) * density);

        if(isStepPending(STATUS_STOPS)) {
            RouteGraph.Builder b1 = new RouteGraph.Builder(host)
                    .setTarget(splitStops)
                    .setTargetPadding(pad, pad)
                    .setShapePadding((int)(-4*density))
                    .setTitleText(StringRes.tutorial_stops_title)
                    .setContentText(StringRes.tutorial_stops_text)
                    .setDismissText(StringRes.tutorial_next)
                    .singleUse(STATUS_STOPS);
            b1.setListener(new SequenceListener() {
                @Override
                public void onDismissed(RouteGraph r) {
                    if(host.isChangingConfigurations() || host.isFinishing()) {
                        return;
                    }

                    // Uses the same city-center lookup as the tracking routes step, then opens
                    // that stop's details by id in the stops screen.
                    Stop stop = CityBusApplication.getDatabase()
                            .findBestStop(CityBusApplication.getSelectedCity().getCenter());
                    stopsFragment.showStopDetails(stop.getId());
                }

                @Override
                public void onDisplayed(RouteGraph r) {

                }
            });
            sequence.addView(b1.build());
        }

        sequence.start();
    }

    /**
     * Called by finishTutorial on both the skip path and the completion path.
     */
    public interface CompletionListener
    {
        void onFinished();
    }
}
