/*
 * Keeps a live set of vehicle trackers for the current stop's routes and, when selectedOnly is
 * false, also for the selected routes and the map bounds. Bounds, route selection and server URL
 * arrive as EventBus events, while updateStop, setSelectedOnly and forceReload are called
 * directly. Since load returns early while a poll runs, these cancel and restart it under
 * conditions each one checks. load builds the route id set and starts an RxJava chain that posts
 * to the Retrofit endpoint, repeats 10 s after each response and retries 3.5 s after each failure.
 * Responses are merged into routesById, and status goes out as BusesUpdateEvent codes.
 */
package app.arrivals;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

import retrofit2.http.POST;
import retrofit2.http.Query;

import events.BoundsChangedEvent;
import events.BusesUpdateEvent;
import events.ConfigChangedEvent;
import events.RoutesSelectedEvent;

import androidx.lifecycle.ViewModel;

import com.google.android.gms.maps.model.LatLngBounds;

import app.util.AppPreferences;
import app.util.RemoteConfig;
import app.util.RenotifyLiveData;
import app.util.UiUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import androidx.collection.ArrayMap;
import androidx.collection.ArraySet;
import androidx.core.math.MathUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.ArrivalTracker;
import ua.in.citybus.model.Route;
import ua.in.citybus.model.Stop;
import ua.in.citybus.model.Vehicle;
import ua.in.citybus.networking.ApiClient;

/**
 * The `StopArrivalsViewModel` is responsible for fetching updates of selected or all visible routes.
 * It filters routes by bounds when selected only filter is turned off, and staggers update requests.
 */
public class StopArrivalsViewModel extends ViewModel {

    /**
     * Retrofit builds the implementation through networkClient.createService, in the constructor
     * and again in onConfigChangedEvent, so a new base URL needs a new instance.
     */
    private interface RouteApi {

        /**
         * Retrofit sends each id in the collection as its own r[] parameter, encoded=true keeps
         * the brackets unescaped, and a null bound is left out of the URL, which is how load drops
         * the bounds in selected-only mode.
         */
        @POST("update?v=3800")
        Observable<Response<List<Vehicle>>> fetchRoutes(@Query(encoded = true, value = "r[]") Collection<Long> routes,
                                            @Query("n") String north, @Query("e") String east,
                                            @Query("s") String south, @Query("w") String west);
    }

    /**
     * Milliseconds since lastCheckTime as set by updateElapsedTime; it starts at 0, so getValue
     * there never yields null.
     */
    public RenotifyLiveData<Long> refreshInterval = new RenotifyLiveData<>(0L);

    /**
     * Keyed by vehicle id from Vehicle.getId, not by route id; updateRoutes adds and removes the
     * entries.
     */
    public ArrayMap<Long, ArrivalTracker> routesById = new ArrayMap<>();

    /** The tracking page's names for refreshInterval and routesById. */
    public final RenotifyLiveData<Long> idleTimeout = refreshInterval;
    /**
     * Both aliases are bound once at construction to the same instances, so a later reassignment
     * of refreshInterval or routesById would not carry over to them.
     */
    public final ArrayMap<Long, ArrivalTracker> arrivals = routesById;

    private RouteApi service;

    /**
     * Start of the elapsed-time window; updateElapsedTime moves it to now after a gap of more than
     * a minute past the expected refresh.
     */
    private long lastCheckTime;

    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Rebuilt by collectVisibleIds at each load; updateStop, setSelectedOnly and
     * onRoutesSelectedChangedEvent check it to see whether new ids were already requested.
     */
    private final Set<Long> visibleRouteIds = new ArraySet<>();

    private ArraySet<Long> selectedRouteIds = new ArraySet<>();
    private List<Long> stopRouteIds = Collections.emptyList();

    private final ApiClient networkClient;

    /**
     * Set by load and cleared only by cancelLoading; while true, load returns at once.
     */
    private boolean isLoading;

    private boolean selectedOnly;
    /**
     * When true, the next load sends its request with no throttle delay; load clears it after
     * computing the delay.
     */
    private boolean needsReload;

    private final BoundsFilter boundsFilter = new BoundsFilter();

    /**
     * Time of the last successful response; 0 means none yet, which marks the next success as
     * first and makes the load delay 0.
     */
    private long lastFetchTime = 0L;

    public StopArrivalsViewModel() {
        // onCleared undoes this registration.
        EventBus.getDefault().register(this);

        networkClient = new ApiClient(RemoteConfig.getApiUrl());
        service = networkClient.createService(RouteApi.class);

        lastCheckTime = System.currentTimeMillis();
    }

    private void updateElapsedTime() {
        long now = System.currentTimeMillis();
        // The expected next check is lastCheckTime plus the last reported interval; with
        // lastCheckTime 0, interval 10000 and now 75000 the overrun is 65000, over a minute, so
        // the window restarts and reports 0, while now 12000 would report 12000.
        long expectedRefreshTime = now - (lastCheckTime + refreshInterval.getValue());

        if (expectedRefreshTime > 60 * 1000L) {
            lastCheckTime = now;
            refreshInterval.setValue(0L);
            return;
        }

        refreshInterval.setValue(now - lastCheckTime);
    }

    public void reload(boolean selectedOnly) {
        setSelectedOnly(selectedOnly);
        load();
    }

    private void collectVisibleIds() {
        // Cleared first so ids from an earlier stop or selection do not linger.
        visibleRouteIds.clear();

       // Selected ids join only when selectedOnly is false; the stop's ids are always added, and
       // the set drops duplicates.
       if (!selectedOnly) {
           visibleRouteIds.addAll(selectedRouteIds);
       }

       visibleRouteIds.addAll(stopRouteIds);
    }

    public void load() {
        if (isLoading) {
            return;
        }

        collectVisibleIds();
        isLoading = true;

        // With no ids and no bounds there is nothing to request, so isLoading is reset at once and
        // no chain starts.
        if (visibleRouteIds.isEmpty() && boundsFilter.northEastLat == null) {
            cancelLoading();
            return;
        }

        Observable<Response<List<Vehicle>>> observable = null;
        // In selected-only mode all four bounds go as null; otherwise the filter's current strings
        // are sent, and they are null too when no bounds were set.
        if (selectedOnly) {
            observable = service.fetchRoutes(visibleRouteIds, null, null, null, null);
        } else {
            observable = service.fetchRoutes(visibleRouteIds, boundsFilter.northEastLat,
                                             boundsFilter.northEastLng, boundsFilter.southWestLat, boundsFilter.southWestLng);
        }

        final Observable<Response<List<Vehicle>>> fetchObservable = observable;

        // Limits requests to one per 10 s: a success 4000 ms ago gives 10000 - 4000 = 6000 ms, one
        // 12000 ms ago gives -2000, clamped to 0, and lastFetchTime 0 makes the difference huge,
        // so the delay is 0.
        long delayMs = needsReload ? 0 : MathUtils.clamp(10000L - (System.currentTimeMillis() - lastFetchTime), 0L, 10000L);
        if (delayMs > 0) {
            // When the request must wait, a 200 event goes out at once, ahead of the delayed
            // fetch.
            EventBus.getDefault().post(new BusesUpdateEvent(200));
        }

        needsReload = false;

        // The delay runs on the io scheduler, then the fetch is subscribed on io with results on
        // the main thread. doOnSubscribe posts event 1 on every subscription, repeats and retries
        // included. repeatWhen resubscribes 10000 ms after each completed request, so polling
        // continues until cancelLoading clears the disposables.
        disposables.add(Observable.just(0)
                .subscribeOn(Schedulers.io())
                .delay(delayMs, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(integer -> fetchObservable
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())

                                .doOnSubscribe(response -> EventBus.getDefault().post(new BusesUpdateEvent(1)))

                                .doOnError(throwable -> {
                                    throwable.toString();

                                    // Each failed request posts 408, and retryWhen then
                                    // resubscribes 3500 ms later, so the error never reaches the
                                    // outer subscriber.
                                    EventBus.getDefault().post(new BusesUpdateEvent(408));
                                })

                                .repeatWhen(notifications -> notifications.delay(10000L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()))

                                .retryWhen(notifications -> notifications.delay(3500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())))
                .subscribe(response -> handleRoutesResponse(response), throwable -> throwable.toString()));
    }

    /**
     * Holds the map bounds as query strings; a null northEastLat is read throughout this class as
     * no bounds filter.
     */
    static class BoundsFilter {
        String northEastLat;
        String northEastLng;

        String southWestLat;
        String southWestLng;

        void setBounds(LatLngBounds bounds) {
            boolean state = bounds != null;

            // Locale.US fixes the decimal point and %.5f rounds to five places, so 50.4501234 is
            // sent as 50.45012; null bounds set all four fields to null.
            northEastLat = state ? String.format(Locale.US, "%.5f", bounds.northeast.latitude) : null;
            northEastLng = state ? String.format(Locale.US, "%.5f", bounds.northeast.longitude) : null;

            southWestLat = state ? String.format(Locale.US, "%.5f", bounds.southwest.latitude) : null;
            southWestLng = state ? String.format(Locale.US, "%.5f", bounds.southwest.longitude) : null;
        }
    }

    /**
     * Only a successful response updates routes and lastFetchTime. The elapsed time is
     * refreshed either way.
     */
    private void handleRoutesResponse(Response<List<Vehicle>> response) {
        if (response.isSuccessful()) {
            UiUtils.syncServerTime(response);

            // True for the first success after construction, or after setSelectedOnly reset
            // lastFetchTime to 0; it is passed on in the 200 event.
            boolean isFirstResponse = lastFetchTime == 0;
            updateRoutes(response.body(), isFirstResponse);

            lastFetchTime = System.currentTimeMillis();
        } else {
            // A non-successful response is still a normal item, so trackers stay untouched, 503 is
            // posted and the repeat keeps polling.
            EventBus.getDefault().post(new BusesUpdateEvent(503));

        }

        updateElapsedTime();
    }

    /**
     * Merges one poll's vehicles into routesById and posts 200. A null or empty list changes
     * nothing and posts 204 instead.
     */
    public void updateRoutes(List<Vehicle> response, boolean isFirstResponse) {
        if (response != null && !response.isEmpty()) {
            // Starts as every tracked key; keys of vehicles found in this response are taken out,
            // so what remains are vehicles the server did not return.
            Set<Long> gone = new HashSet<>(routesById.keySet());
            for (Vehicle std : response) {
                Long key = std.getId();

                ArrivalTracker tracker = routesById.get(key);
                if (tracker == null) {
                    // A tracker is created only when the repository knows the vehicle's route;
                    // otherwise the vehicle is skipped this round.
                    Route row = CityBusApplication.getInstance().getCityRouteRepository().getRoute(std.getRouteId());
                    if (row != null) {
                        tracker = new ArrivalTracker(std);
                        tracker.setRoute(row);

                        routesById.put(key, tracker);
                    }
                } else {
                    // The vehicle now reports another route: rebuild its tracker or drop it.
                    if (tracker.getRoute().getId() != std.getRouteId()) {
                        Route row = CityBusApplication.getInstance().getCityRouteRepository().getRoute(std.getRouteId());
                        if (row != null) {
                            tracker = new ArrivalTracker(std);
                            tracker.setRoute(row);

                            routesById.put(key, tracker);
                        } else {
                            routesById.remove(key);
                            tracker = null;
                        }
                    } else {
                        // Same route, but the tracker's accuracy flag and the vehicle's tracked
                        // flag disagree, so the tracker is locked before update is applied.
                        if (tracker.isAccurate() != std.isTracked()) {
                            tracker.setLocked(true);
                        }
                    }

                    // This also runs for a tracker dropped just above; that key is then absent
                    // from routesById and not processed again.
                    gone.remove(key);
                }

                if (tracker != null) {
                    // update runs for each kept tracker, and chooseBestStop runs only when isFresh
                    // reports true afterwards.
                    tracker.update(std);
                    if (tracker.isFresh()) {
                        tracker.chooseBestStop();
                    }
                }
            }

            int filterThresholdMs = AppPreferences.getTimeFilterThresholdMs();
            for (Long key : gone) {
                ArrivalTracker tracker = routesById.get(key);
                if (tracker != null) {
                    tracker.setPending(true);
                    // A missing vehicle stays, marked pending, until server time passes its
                    // deadline by more than the threshold: with a threshold of 60000 ms, a
                    // deadline 70000 ms ago removes it and one 30000 ms ago keeps it.
                    if ((UiUtils.currentServerTime() - tracker.getDeadline()) > filterThresholdMs) {
                        routesById.remove(key);
                    }
                }
            }

            EventBus.getDefault().post(new BusesUpdateEvent(200, isFirstResponse));
            return;
        }

        EventBus.getDefault().post(new BusesUpdateEvent(204));
    }

    public void pause() {
        cancelLoading();
    }

    /**
     * setActive and deactivate behave exactly like reload and pause.
     */
    public void setActive(boolean selectedOnly) {
        reload(selectedOnly);
    }

    public void deactivate() {
        pause();
    }

    /**
     * Cancelling first is needed because load does nothing while isLoading is set; needsReload
     * then skips the throttle delay.
     */
    public void forceReload() {
        cancelLoading();

        needsReload = true;
        load();
    }

    /**
     * Returns the needsReload flag when a running load is restarted for a changed stop, and false
     * in every other case. When no load is running, the ids are only stored for the next load.
     */
    public boolean updateStop(Stop row) {
        // A null stop counts as having no routes; List.equals compares elements in order, so the
        // same ids in another order count as a change.
        List<Long> stopRouteIds = row == null ? Collections.emptyList() : row.getRouteIds();
        if (!stopRouteIds.equals(this.stopRouteIds)) {
            if (!visibleRouteIds.containsAll(stopRouteIds)) {
                needsReload = true;
            }

            if (isLoading) {
                cancelLoading();

                // load clears needsReload, so it is read first.
                boolean forced = needsReload;
                this.stopRouteIds = stopRouteIds;
                load();
                return forced;
            }

            this.stopRouteIds = stopRouteIds;
            return false;
        }

        return false;
    }

    public void setSelectedOnly(boolean selectedOnly) {
        // Leaving selected-only mode resets lastFetchTime, so the next success is reported as
        // first and load computes no delay.
        if (this.selectedOnly && !selectedOnly) {
            lastFetchTime = 0L;

            if (!visibleRouteIds.containsAll(selectedRouteIds) || boundsFilter.northEastLat != null) {
                needsReload = true;
            }
        }

        // A running poll is restarted so the new mode reaches the query; otherwise the mode is
        // only stored for the next load.
        if (isLoading) {
            cancelLoading();

            this.selectedOnly = selectedOnly;
            load();
            return;
        }

        this.selectedOnly = selectedOnly;
    }

    @Subscribe
    public void onBoundsChangedEvent(BoundsChangedEvent event) {
        // Bounds restart a running poll only if they come from the user, or if they disappear
        // while a filter was set. A non-user event with bounds still stores them, but the running
        // query keeps its old values until the next load.
        boolean wasFiltered = boundsFilter.northEastLat != null && !event.hasBounds;
        boolean shouldUpdateBounds = (event.hasBounds && event.fromUser) || wasFiltered;

        if (event.hasBounds && event.fromUser) {
            needsReload = true;
        }

        if (isLoading && shouldUpdateBounds) {
            cancelLoading();

            boundsFilter.setBounds(event.hasBounds ? event.bounds : null);
            load();
        } else {
            boundsFilter.setBounds(event.hasBounds ? event.bounds : null);
        }
    }

    @Override
    protected void onCleared() {
        // Unregistering first means no event posted later can make a handler call load after the
        // cancel below.
        EventBus.getDefault().unregister(this);

        cancelLoading();
        super.onCleared();
    }

    @Subscribe
    public void onConfigChangedEvent(ConfigChangedEvent event) {
        String baseUrl = RemoteConfig.getApiUrl();
        // Only a changed base URL rebuilds the service; load then runs with needsReload set and
        // starts a request even if none was running.
        if (!baseUrl.equals(networkClient.getBaseUrl())) {
            cancelLoading();

            networkClient.setBaseUrl(baseUrl);
            service = networkClient.createService(RouteApi.class);

            needsReload = true;
            load();
        }
    }

    /**
     * With sticky = true, EventBus hands over the last posted RoutesSelectedEvent at registration
     * in the constructor, so the selection is known before any load.
     */
    @Subscribe(sticky = true)
    public void onRoutesSelectedChangedEvent(RoutesSelectedEvent event) {
        ArrayList<Long> routes = event.getRouteIds();
        // Equal size plus containment counts as an unchanged selection: the set is still replaced
        // with a copy of the new list, and nothing reloads.
        if (selectedRouteIds.size() == routes.size() && selectedRouteIds.containsAll(routes)) {
            selectedRouteIds = new ArraySet<>(routes);
            return;
        }

        if (!visibleRouteIds.containsAll(routes)) {
            needsReload = true;
        }

        // A running load is restarted only in all-routes mode, since collectVisibleIds adds
        // selected ids only when selectedOnly is false.
        if (isLoading && !selectedOnly) {
            cancelLoading();

            selectedRouteIds = new ArraySet<>(routes);
            load();
        } else {
            selectedRouteIds = new ArraySet<>(routes);
        }
    }

    public void cancelLoading() {
        isLoading = false;
        // clear disposes the running chain but, unlike dispose, leaves the container usable for
        // the next load.
        disposables.clear();
    }
}
