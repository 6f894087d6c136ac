package T5;

import res.ArrayIds;

import android.content.Context;
import android.os.Bundle;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.AppPreferences;
import app.util.RemoteConfig;
import app.util.RenotifyLiveData;
import app.util.UiUtils;

import java.util.List;
import java.util.Locale;

import io.reactivex.disposables.CompositeDisposable;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.City;

/**
 * Cities View Model
 */
public class CitiesViewModel extends ViewModel {
    private final List<Object> cities;
    private final CompositeDisposable cityLoader = new CompositeDisposable();

    // Progress message string resource
    public RenotifyLiveData<Integer> progress = new RenotifyLiveData<>(0);

    //Flag loading the city started
    public RenotifyLiveData<Boolean> loading = new RenotifyLiveData<>(false);

    // Location access is granted
    RenotifyLiveData<Boolean> locationGranted = new RenotifyLiveData<>(false);

    // Location permission check finished
    RenotifyLiveData<Boolean> locationReady = new RenotifyLiveData<>(false);

    // list loading status
    RenotifyLiveData<Integer> status = new RenotifyLiveData<>(0);

    // update compare status
    int majorUpdateStatus = 0;
    // city database load status
    int loadState = 0;

    // City currently selected in the list
    public City selectedCity;

    // Load progress in percent, -1 when not started
    RenotifyLiveData<Integer> percent = new RenotifyLiveData<>(-1);

    // Database version of the selected city
    public RenotifyLiveData<Long> lastUpdated = new RenotifyLiveData<>(0L);

    // Open the city once loading or updating finishes
    boolean pendingOpen = false;

    // Whether the nearest city may still be suggested
    boolean canRequest = true;

    // Emits the city to open
    public MutableLiveData<City> selectedCityEvent = new MutableLiveData<>();

    public CitiesViewModel() {
        super();
        String appLanguage = AppPreferences.getAppLanguage();
        final Context localizedContext;
        // "default" keeps the app context; any other value loads the string array in that
        // language.
        if (appLanguage.equals("default")) {
            localizedContext = CityBusApplication.getInstance();
        } else {
            Locale selectedLocale = new Locale(appLanguage);
            localizedContext = UiUtils.createLocalizedContext(CityBusApplication.getInstance(), selectedLocale);
        }
        final String[] array = localizedContext.getResources().getStringArray(ArrayIds.region_names);
        final String region = UiUtils.getCountryCode(localizedContext);
        cities = CityBusApplication.getDatabase().groupCitiesByRegion(array, region);
        // The list from cache is shown at once; status 1 shows progress until the reload callback
        // reports 200 or 404.
        if (AppPreferences.isCitiesUpdateDue()) {
            status.setValue(1);
            CityBusApplication.getInstance().getNetworkSync()
                    .refreshCities(
                            (isSuccess, lastDbAvailable) -> onCitiesReloaded(
                                    array, region, isSuccess, lastDbAvailable));
        }
    }

    private void updatePercent(final long current, final long total, final boolean done) {
        // Skips unknown totals, avoiding division by zero; e.g. 30 of 120 posts 25.
        if (total > 0) {
            percent.postValue((int) (current * 100 / total));
        }
    }

    /**
     * City database load finished.
     * Stores the load state and the loaded version, logs the event
     * and opens the city if that is pending.
     *
     * @param isLoaded True if loaded
     * @param version  Version of loaded DB
     */
    private void onCityLoaded(City city, final boolean isLoaded, final long version) {
        if (isLoaded) {
            loadState = 200;
            lastUpdated.setValue(version);

            Bundle bundle = new Bundle();
            bundle.putString("city", city.getUrl());
            FirebaseAnalytics.getInstance(CityBusApplication.getInstance())
                    .logEvent("city_db_loaded", bundle);

            if (pendingOpen) {
                selectCity(city);
            }
        } else {
            loadState = 404;
            // refresh re-emits the old value so observers leave the loading state.
            lastUpdated.renotify();
        }
    }

    private void onCitiesReloaded(final String[] array, final String region,
                                  final boolean isLoaded, final long version) {
        if (isLoaded) {
            // Cleared and refilled rather than replaced, since the fragment and adapter hold this
            // list instance.
            cities.clear();
            cities.addAll(CityBusApplication.getDatabase().groupCitiesByRegion(array, region));
            status.setValue(200);
        } else {
            status.setValue(404);
        }
    }

    /**
     * Major update finished.
     *
     * @param dbVersion Version of the DB before the update
     * @param isUpdated True if the update succeeded
     * @param version   Version of loaded DB
     */
    private void onMajorUpdate(final long dbVersion, final boolean isUpdated, final long version) {
        // Shared field for both update kinds; 0 is success, 404 failure and 1 in progress.
        majorUpdateStatus = isUpdated ? 0 : 404;
        // On failure the version from before the update is published again.
        lastUpdated.setValue(isUpdated ? version : dbVersion);
        if (isUpdated) {
            final Bundle bundle = new Bundle();
            bundle.putLong("value", version);
            FirebaseAnalytics.getInstance(CityBusApplication.getInstance())
                    .logEvent("db_update_major", bundle);
        }
        if (pendingOpen) {
            selectCity(selectedCity);
        }
    }

    /**
     * Minor update finished.
     *
     * @param dbVersion Version of the DB before the update
     * @param isUpdated True if the update succeeded
     * @param version   Version of loaded DB
     */
    private void onMinorUpdate(final long dbVersion, final boolean isUpdated, final long version) {
        majorUpdateStatus = isUpdated ? 0 : 404;
        // postValue, unlike the major path, so this may run off the main thread.
        lastUpdated.postValue(isUpdated ? version : dbVersion);
        if (pendingOpen) {
            selectCity(selectedCity);
        }
    }

    void cancelLoad() {
        // Only acts while a load is running (state 1); otherwise nothing to cancel.
        if (loadState == 1) {
            CityBusApplication.getInstance().getNetworkSync().cancelDownload();
            loadState = 0;
            percent.setValue(-1);
            pendingOpen = false;
            lastUpdated.renotify();
        }
    }

    void cancelUpdate() {
        if (majorUpdateStatus == 1) {
            CityBusApplication.getInstance().getNetworkSync().cancelUpgrade();
            majorUpdateStatus = 0;
            pendingOpen = false;
            lastUpdated.renotify();
        }
    }

    void startLoad(long delay) {
        // Captured so the completion callback reports the city that was loaded even if
        // selectedCity changes meanwhile.
        final City city = selectedCity;
        percent.setValue(-1);
        loadState = 1;
        lastUpdated.renotify();
        CityBusApplication.getInstance().getNetworkSync()
                .downloadCity(city, delay,
                        (current, total, isLoaded) -> updatePercent(current, total,
                                isLoaded), (isLoaded, version) -> onCityLoaded(city, isLoaded, version));
    }

    List<Object> getCities() {
        return cities;
    }

    @Override
    protected void onCleared() {
        cityLoader.dispose();
        super.onCleared();
    }

    /**
     * Set current city.
     * Changes LiveData value.
     *
     * @param city City to be set
     */
    void selectCity(final City city) {
        // postValue lets this be called from loader callbacks off the main thread.
        selectedCityEvent.postValue(city);
    }

    /**
     * Checks the selected city's database versions
     * and starts a major or minor update when needed.
     */
    void checkForUpdates() {
        final long currentDbVersion = AppPreferences
                .getDbVersion(selectedCity.getId());
        final long localMinorVersion = selectedCity.getDbVersion();
        final long remoteMinorVersion = RemoteConfig
                .getDbVersionFor(selectedCity.getId(), true);
        // The newer of the bundled and remote minor versions is the target, e.g. local 5 and
        // remote 7 gives 7.
        final long finalVersion = Math.max(localMinorVersion, remoteMinorVersion);
        final long localMajorVersion = AppPreferences.getDbMajorVersion(selectedCity.getId());
        final long remoteMajorVersion = RemoteConfig
                .getDbVersionFor(selectedCity.getId(), false);
        final long majorVersionToDownload = Math.max(finalVersion, remoteMajorVersion);
        // The stored city version is raised to the highest known one so later checks compare
        // against it.
        if (selectedCity.getDbVersion() < majorVersionToDownload) {
            selectedCity.setDbVersion(majorVersionToDownload);
            CityBusApplication.getDatabase().putCity(selectedCity);
        }

        // A newer remote major version forces a full reload from version 0, which takes priority
        // over a minor update.
        if (remoteMajorVersion > localMajorVersion) {
            majorUpdateStatus = 1;
            CityBusApplication.getInstance().getNetworkSync()
                    .downloadCity(selectedCity, 0L,
                            (current, total, isLoaded) -> {
                            },
                            (status, newVersion) -> onMajorUpdate(currentDbVersion, status, newVersion));
        } else if (finalVersion > currentDbVersion) {
            majorUpdateStatus = 1;
            CityBusApplication.getInstance().getNetworkSync()
                    .upgradeCity(selectedCity, currentDbVersion, finalVersion, 0L,
                            (status, newVersion) -> onMinorUpdate(currentDbVersion, status, newVersion));
        } else {
            // Nothing to update; 404 here marks the check as finished and the current version is
            // republished.
            majorUpdateStatus = 404;
            lastUpdated.postValue(currentDbVersion);
        }
    }
}
