/*
 * Application singleton holding process-wide state: the selected city, the city data store, a
 * route cache, selected route ids and remote config. Selecting a city persists it, switches the
 * data store and reapplies saved routes; data updates compare stored database versions with remote
 * config values and start a full download or an incremental upgrade through CityUpdateManager.
 * onCreate must run first, since the static getters return what it sets.
 */
package ua.in.citybus;

import org.greenrobot.eventbus.EventBus;

import settings.Settings;

import res.XmlRes;

import events.CityUpdatedEvent;
import events.RoutesSelectedEvent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.reactivex.plugins.RxJavaPlugins;

import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;

import app.util.AppPreferences;
import app.util.CityDataStore;
import app.util.RemoteConfig;
import app.util.RouteCache;

import java.util.ArrayList;
import java.util.Objects;

import ua.in.citybus.model.City;
import ua.in.citybus.model.FavStop;
import ua.in.citybus.model.VehicleMarkerAnimator;
import ua.in.citybus.networking.CityUpdateManager;

public class CityBusApplication extends Application {
    private static CityBusApplication instance;
    private static City selectedCity;
    private static CityDataStore database;
    private static Settings settings;
    private static final Gson gson = new Gson();
    private final CityUpdateManager networkSync = new CityUpdateManager();
    private ArrayList<Long> selectedRouteIds = new ArrayList<>();
    private FirebaseRemoteConfig remoteConfig;
    private RouteCache cityRouteRepository;

    public static City getSelectedCity() {
        return selectedCity;
    }

    public static CityDataStore getDatabase() {
        return database;
    }

    public static Settings getSettings() {
        if (settings == null) {
            settings = new Settings();
        }
        return settings;
    }

    public static CityBusApplication getInstance() {
        return instance;
    }

    /** Shared plain Gson for small JSON values kept in preferences and entity fields. */
    public static Gson getGson() {
        return gson;
    }

    /**
     * Completion callback for refreshCities: ignores both arguments and starts a non-silent data
     * update with a 5000 timeout.
     */
    private void scheduleUpdateCheck(boolean refreshCities, long delay) {
        startDataUpdate(5000, false);
    }

    /**
     * Runs after a successful fetch and activate: posts CityUpdatedEvent, and with refreshCities
     * set continues to checkDataUpdate.
     */
    private void onConfigFetched(boolean refreshCities, Boolean isSuccessful) {
        EventBus.getDefault().post(new CityUpdatedEvent());
        if (refreshCities) {
            checkDataUpdate();
        }
    }

    /**
     * Rereads the selected city from the data store by id so the static copy matches stored
     * changes; does nothing when no city is selected.
     */
    public static void refreshSelectedCity() {
        if (selectedCity == null) {
            return;
        }
        selectedCity = getDatabase().getCity(selectedCity.getId());
    }

    public static void clearSelectedCity() {
        AppPreferences.setCityId(0);
        selectedCity = null;
    }

    public static void selectCityById(long cityId) {
        selectCity(database.getCity(cityId));
    }

    /**
     * Returns early for null, or when the same city is already selected and its store is open, so
     * reselecting does not reset the routes.
     */
    public static void selectCity(City city) {
        if (city == null
                || selectedCity != null
                && city.getId() == selectedCity.getId()
                && getDatabase().isStoreOpenFor(city.getId())) {
            return;
        }
        RemoteConfig.logCity(city);
        selectedCity = city;
        AppPreferences.saveCity(city);
        database.switchCity(city.getId());
        // The route cache is emptied after the store switch and before setSelectedRoutes, which
        // drops saved ids the cache cannot resolve.
        getInstance().getCityRouteRepository().clear();
        getInstance().setSelectedRoutes(AppPreferences.getSelectedRouteIds());
        // A quality of 0 or less falls back to 150, giving a draw gap of 150, a jump distance of
        // 300 and an alpha distance of 150000; quality 80 gives 80, 160 and 80000.
        int quality = city.getQuality() > 0 ? city.getQuality() : 150;
        VehicleMarkerAnimator.maxDrawGap = quality;
        VehicleMarkerAnimator.maxJumpDistance = quality * 2;
        VehicleMarkerAnimator.maxAlphaDistance = quality * 1000.0f;
    }

    private void initRemoteConfig() {
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Remote values are refetched at most once per hour, with defaults from the XML resource.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(XmlRes.remote_config_defaults);
    }

    public void startDataUpdate(int timeout, boolean silent) {
        City city = CityBusApplication.selectedCity;
        if (city == null) return;
        long cityDbVersion = AppPreferences.getDbVersion(city.getId());
        // Expected version: with city selection on, the larger of the city's recorded version and
        // its remote per-city value; otherwise the single remote version.
        long expectedCityDbVersion = RemoteConfig.isCitySelectionEnabled() ? Math.max(city.getDbVersion(),
                RemoteConfig.getDbVersionFor(city.getId(), true))
                : RemoteConfig.getDbVersion();
        long currentCityMajorVersion = AppPreferences.getDbMajorVersion(city.getId());
        long expectedCityMajorVersion = RemoteConfig.getDbVersionFor(city.getId(), false);
        long maxDbVersion = Math.max(expectedCityDbVersion, expectedCityMajorVersion);
        // The city record's version is raised, never lowered, to the highest expected value, and
        // listeners get a CityUpdatedEvent.
        if (city.getDbVersion() < maxDbVersion) {
            city.setDbVersion(maxDbVersion);
            database.putCity(city);
            EventBus.getDefault().post(new CityUpdatedEvent());
        }
        boolean disableByConf = !AppPreferences.isDbUpdateAllowed(this);

        // silent bypasses the preference that disallows updates.
        if (silent || !disableByConf) {
            // Example: stored major 2 and remote major 3 start a full download, logged with its
            // size on success; with both majors at 3 and stored version 5 below expected 7, an
            // upgrade from 5 to 7 runs instead.
            if (currentCityMajorVersion < expectedCityMajorVersion) {
                networkSync.downloadCity(city, timeout, (progress, total, unzip) -> {
                }, (success, size) -> {
                    if (success) {
                        Bundle params = new Bundle();
                        params.putLong("value", size);
                        FirebaseAnalytics.getInstance(CityBusApplication.getInstance())
                                .logEvent("db_update_major", params);
                    }
                });
            } else {
                if (cityDbVersion < expectedCityDbVersion) {
                    networkSync.upgradeCity(city, cityDbVersion, expectedCityDbVersion, timeout,
                            (success, locationSet) -> {
                            });
                }
            }
        }
    }

    void checkDataUpdate() {
        if (CityBusApplication.selectedCity == null) return;
        long currentDbVersion = AppPreferences.getCitiesVersion();
        // the stored cities version never goes below this floor
        long defaultCityVersion = 1758100000L;
        // Example: a stored value of 0 is raised to the floor and saved before it is compared with
        // remote config.
        if (currentDbVersion < defaultCityVersion) {
            currentDbVersion = defaultCityVersion;
            AppPreferences.setCitiesVersion(currentDbVersion);
        }
        long expectedDbVersion = RemoteConfig.getDbVersion();
        // When the cities list itself is outdated it is refreshed first and scheduleUpdateCheck
        // then runs the city update; otherwise the update starts directly.
        if (RemoteConfig.isCitySelectionEnabled() && currentDbVersion < expectedDbVersion) {
            networkSync.refreshCities(this::scheduleUpdateCheck);
        } else {
            startDataUpdate(5000, false);
        }
    }

    public CityUpdateManager getNetworkSync() {
        return networkSync;
    }

    public FirebaseRemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public ArrayList<Long> getSelectedRouteIds() {
        return selectedRouteIds;
    }

    /**
     * instance and preferences are set before anything reads them; the data store and route cache
     * must exist before selectCityById, which uses both.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppPreferences.initialize(PreferenceManager.getDefaultSharedPreferences(this));
        AppCompatDelegate.setDefaultNightMode(AppPreferences.getAppTheme());
        FirebaseAnalytics.getInstance(this).logEvent("app_open", null);
        initRemoteConfig();
        FirebaseMessaging.getInstance().subscribeToTopic("broadcast");
        database = new CityDataStore(this);
        cityRouteRepository = new RouteCache(database);
        // A global RxJava error handler keeps undeliverable errors from being rethrown; they are
        // printed instead.
        RxJavaPlugins.setErrorHandler(e -> {
            Objects.toString(e);
            e.printStackTrace();
        });

        if (AppPreferences.hasCitySelected()) {
            selectCityById(AppPreferences.getCityId());
        }
    }

    public RouteCache getCityRouteRepository() {
        return cityRouteRepository;
    }

    /**
     * Stop ids the user keeps on the map: the stops of the favourites.
     */
    public ArrayList<Long> getStopIds() {
        ArrayList<Long> ids = new ArrayList<>();
        for (FavStop stop : getDatabase().getFavStops()) {
            ids.add(stop.getStopId());
        }
        return ids;
    }

    public void setSelectedRoutes(ArrayList<Long> routes) {
        // Example: routes [3, 7, 9] with 7 unknown to the cache become [3, 9]; the caller's list
        // is modified too, then stored as a copy, posted as a sticky event for later subscribers,
        // and logged as 3,9.
        ArrayList<Long> toRemove = new ArrayList<>();
        for (int i = 0; i < routes.size(); i++) {
            Long id = routes.get(i);
            if (cityRouteRepository.getRoute(id) == null) {
                toRemove.add(id);
            }
        }
        routes.removeAll(toRemove);
        selectedRouteIds = new ArrayList<>(routes);
        AppPreferences.setSelectedRouteIds(selectedRouteIds);
        EventBus.getDefault().postSticky(new RoutesSelectedEvent(selectedRouteIds));
        Bundle params = new Bundle();
        params.putString("item_id", TextUtils.join(",", selectedRouteIds));
        FirebaseAnalytics.getInstance(getBaseContext()).logEvent("routes_select_changed", params);
    }

    public void fetchRemoteConfig(boolean withCities) {
        // Only success is handled, so a failed fetch triggers no event and no update check.
        remoteConfig.fetchAndActivate().addOnSuccessListener(complete -> onConfigFetched(withCities, complete));
    }
}
