/*
 * Keeps a city's local route and stop data in step with the server through a full database
 * download, an incremental upgrade and a city list refresh. Each path builds a service from one
 * lazily made ApiClient and runs after an optional timer delay. Failed attempts are retried up to
 * three times, five seconds apart, and results reach a ResultCallback, with (false, 0) on failure.
 * The downloading and upgrading flags make a second call of the same kind return early while one
 * runs. Applied changes are announced on the default EventBus.
 */
package ua.in.citybus.networking;

import okio.BufferedSink;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Response;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

import events.ConfigChangedEvent;
import events.RoutesUpdatedEvent;

import android.annotation.SuppressLint;
import android.os.Bundle;

import app.util.AppPreferences;
import app.util.CityDataStore;
import app.util.RemoteConfig;
import app.util.UiUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.City;
import ua.in.citybus.model.Route;
import ua.in.citybus.model.Stop;

import okhttp3.Interceptor;
import okhttp3.ResponseBody;

public class CityUpdateManager {
    private ApiClient apiClient;
    /**
     * cancelDownload swaps in a new one after disposing, since a disposed CompositeDisposable
     * would immediately dispose anything added to it later.
     */
    private CompositeDisposable downloadSubscriptions = new CompositeDisposable();
    private CompositeDisposable upgradeSubscriptions = new CompositeDisposable();
    /**
     * Set when a download starts and cleared on its result, error or cancel; while set,
     * downloadCity returns without calling its callback.
     */
    private boolean downloading;
    private boolean upgrading;

    public interface ResultCallback {
        void onResult(boolean result, long version);
    }

    /**
     * Every endpoint returns Retrofit's Response wrapper, so HTTP error codes such as 304 arrive
     * as values to inspect rather than as errors that trigger a retry.
     */
    interface CityApi {
        @GET("{appUrl}/cities?v=3800")
        Observable<Response<ResponseBody>> fetchCities(@Path("appUrl") String appUrl,
                                  @Header("Current-Version") long version);

        /**
         * Streaming hands the body over unbuffered, so the database is copied to disk as it
         * arrives instead of being held in memory first.
         */
        @GET("{cityUrl}/db?v=3800")
        @Streaming
        Observable<Response<ResponseBody>> downloadDb(@Path("cityUrl") String cityUrl);

        @GET("{cityUrl}/upgrade?v=3800")
        Observable<Response<UpdateResponse>> fetchUpgrade(@Path("cityUrl") String cityUrl,
                                              @Query("current") long current,
                                              @Query("upgrade") long upgrade);
    }

    /**
     * Registering makes onConfigChangedEvent run on each ConfigChangedEvent, including the ones
     * this class posts itself.
     */
    public CityUpdateManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * A fresh policy per call keeps the retry count per subscription: the first three errors each
     * trigger a resubscribe five seconds later, and the fourth ends the chain, so there are at
     * most four attempts.
     */
    private ObservableSource applyCitiesRetry(Observable<Throwable> stream) {
        return stream.flatMap(new CitiesRetryPolicy(this)).delay(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread());
    }

    private void onDownloadError(final ResultCallback callback, Throwable throwable) {
        throwable.printStackTrace();
        callback.onResult(false, 0);
        downloading = false;
    }

    /**
     * For example, a saved database at version 42 gives onResult(true, 42), while 0 from a missing
     * header or a failed import gives onResult(false, 0).
     */
    private void onDownloadSuccess(ResultCallback callback, Long versionCode) {
        callback.onResult(versionCode > 0, versionCode);
        downloading = false;
    }

    /**
     * Same retry rule as applyCitiesRetry, but the resubscribe signal is not moved to the main
     * thread.
     */
    private ObservableSource applyDbRetry(Observable<Throwable> stream) {
        return stream.flatMap(new DbRetryPolicy(this)).delay(5, TimeUnit.SECONDS);
    }

    private ObservableSource applyUpgradeRetry(Observable<Throwable> stream) {
        return stream.flatMap(new UpgradeRetryPolicy(this)).delay(5, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Made on first use with the secondary API URL from RemoteConfig; onConfigChangedEvent keeps
     * its base URL current after that.
     */
    private ApiClient getApiClient() {
        if (apiClient == null) {
            apiClient = new ApiClient(RemoteConfig.getApiUrlSecondary());
        }
        return apiClient;
    }

    /**
     * Applies an upgrade in a fixed order: switch to the city, delete, insert, disable, then
     * replace the city record and record the new version.
     */
    private void onUpgradeResponse(City city,
                                   final long upgradeVersion,
                                   final ResultCallback callback,
                                   Response<UpdateResponse> updateResponse) {
        UpdateResponse response = updateResponse.body();
        // A non-2xx status or an empty body gives (false, 0) and leaves the stored version
        // unchanged.
        if (updateResponse.isSuccessful() && response != null) {
            CityDataStore dataStore = CityBusApplication.getDatabase();
            dataStore.switchCity(city.getId());
            dataStore.removeRoutes(response.routesDelete);
            dataStore.removeStops(response.stopsDelete);
            dataStore.putRoutes(response.routes);
            dataStore.putStops(response.stops);
            dataStore.updateDisabledRoutes(response.routesDisabled);
            City newCity = response.city;
            if (newCity != null) {
                dataStore.putCity(newCity);
                CityBusApplication.refreshSelectedCity();
            }
            // Collects every touched route id, deleted ones first; for example, routesDelete [3]
            // and routes with ids 5 and 7 give [3, 5, 7].
            List<Long> updatedRoutes;
            if (response.routesDelete == null) {
                updatedRoutes = new ArrayList<>();
            } else {
                updatedRoutes = new ArrayList<>(response.routesDelete);
            }
            List<Route> r = response.routes;
            if (r != null) {
                for (Route route : r) {
                    updatedRoutes.add(route.getId());
                }
            }
            CityBusApplication.getInstance().getCityRouteRepository().pruneRoutes(updatedRoutes);

            // Stored only after all data changes, so an exception above leaves the old version in
            // place for the next upgrade request.
            AppPreferences.setDbCurrentVersion(upgradeVersion, city.getId());
            Bundle b = new Bundle();
            b.putLong(FirebaseAnalytics.Param.VALUE, upgradeVersion);
            FirebaseAnalytics.getInstance(CityBusApplication.getInstance()).logEvent("db_update", b);
            EventBus.getDefault().postSticky(new ConfigChangedEvent());
            EventBus.getDefault().post(new RoutesUpdatedEvent(updatedRoutes));
            EventBus.getDefault().post(new events.DbUpdateEvent(response.stopsDelete));

            callback.onResult(true, upgradeVersion);
        } else {
            callback.onResult(false, 0);
        }
        upgrading = false;
    }

    private void onUpgradeError(final ResultCallback callback, Throwable throwable) {
        throwable.printStackTrace();
        callback.onResult(false, 0);
        upgrading = false;
    }

    /**
     * The flag is reset here because a disposed chain never reaches onDownloadSuccess or
     * onDownloadError.
     */
    public void cancelDownload() {
        downloading = false;
        downloadSubscriptions.dispose();
        downloadSubscriptions = new CompositeDisposable();
    }

    public void cancelUpgrade() {
        upgradeSubscriptions.dispose();
        upgradeSubscriptions = new CompositeDisposable();
        upgrading = false;
    }

    /**
     * Waits delay milliseconds, fetches the city's full database, writes it to filesDir/<city
     * url>/<version>.db, imports it and reports the version on the main thread.
     */
    public void downloadCity(final City city,
                             long delay,
                             final ProgressResponseBody.ProgressListener progressListener,
                             final ResultCallback callback) {
        // A call made while another download runs is dropped, and its callback and
        // progressListener are never used.
        if (downloading) {
            return;
        }
        downloading = true;

        // Wraps the response body so that download progress is reported to the listener
        final CityApi apiService =
                getApiClient().createServiceWithInterceptor(CityApi.class, new HeaderInterceptor() {

                    // Runs the signing interceptor first, then swaps in a body that reports each
                    // read to progressListener while the file is written.
                    @Override
                    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                        okhttp3.Response response = super.intercept(chain);
                        okhttp3.Response.Builder newBuilder = response.newBuilder();
                        newBuilder.body(new ProgressResponseBody(response.body(), progressListener));
                        return newBuilder.build();
                    }
                });

        // retryWhen resubscribes to everything above it, so each retry waits five seconds and then
        // delay again. Errors raised in the later flatMap, such as a failed write, are not retried
        // and go straight to onDownloadError.
        downloadSubscriptions.add(
                Observable.timer(delay, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .flatMap(n -> apiService.downloadDb(city.getUrl()))
                        .retryWhen(this::applyDbRetry)
                        .flatMap(response -> {
                            long dbVersion = 0L;
                            boolean dbFileSaved = false;
                            // Without a Current-Version header the body is closed unread and
                            // version 0 is returned, which counts as failure.
                            String version = response.headers().get("Current-Version");
                            if (version != null) {
                                dbVersion = Long.parseLong(version);
                                File cacheDir = CityBusApplication.getInstance().getFilesDir();
                                File cityCacheDir = new File(cacheDir, city.getUrl());
                                cityCacheDir.mkdirs();
                                File destinationFile =
                                        new File(cacheDir, city.getUrl() + "/" + dbVersion + ".db");
                                // Set before importCity is called, and left set even if the import
                                // fails.
                                city.setDbVersion(dbVersion);
                                BufferedSink sink = Okio.buffer(Okio.sink(destinationFile));
                                // Try-with-resources closes and flushes the file before it is
                                // handed to importCity.
                                try (sink) { sink.writeAll(response.body().source()); }
                                dbFileSaved = CityBusApplication.getDatabase().importCity(city, destinationFile);
                                cityCacheDir.delete();
                                // After an import, the versions are saved and every route id now
                                // in the database goes to pruneRoutes and RoutesUpdatedEvent.
                                if (dbFileSaved) {
                                    AppPreferences.setDbVersions(dbVersion, city.getId());
                                    ArrayList<Long> routeIds =
                                            CityBusApplication.getDatabase().getRouteIds();
                                    CityBusApplication.getInstance().getCityRouteRepository().pruneRoutes(routeIds);
                                    EventBus.getDefault().postSticky(new ConfigChangedEvent());
                                    EventBus.getDefault().post(new RoutesUpdatedEvent(routeIds));
                                }
                            }
                            if (response.body() != null) {
                                response.body().close();
                            }
                            return Observable.just(dbFileSaved ? dbVersion : 0L);
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(v -> onDownloadSuccess(callback, v),
                                e -> onDownloadError(callback, e)));
    }

    /**
     * Retrofit fixes the base URL at build time, so services built before a change keep the old
     * URL.
     */
    @Subscribe
    public void onConfigChangedEvent(ConfigChangedEvent event) {
        final ApiClient apiClient = getApiClient();
        if (!RemoteConfig.getApiUrlSecondary().equals(apiClient.getBaseUrl())) {
            apiClient.setBaseUrl(RemoteConfig.getApiUrlSecondary());
        }
    }

    @SuppressLint("CheckResult")
    public void upgradeCity(final City city,
                            long dbVersion,
                            final long upgradeVersion,
                            long delay,
                            final ResultCallback callback) {
        // No request is made when the stored version already equals the target; as with a busy
        // upgrade, callback is not called.
        if (upgrading || dbVersion == upgradeVersion) {
            return;
        }
        // createService also clears any progress interceptor left on the shared client builder by
        // downloadCity.
        final CityApi apiService = getApiClient().createService(CityApi.class);
        upgrading = true;
        // Here too retryWhen resubscribes the timer, so each retry waits five seconds plus delay;
        // results and final errors arrive on the main thread.
        upgradeSubscriptions.add(
                Observable.timer(delay, TimeUnit.MILLISECONDS)
                        .flatMap(n -> apiService.fetchUpgrade(city.getUrl(), dbVersion, upgradeVersion))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .retryWhen(this::applyUpgradeRetry)
                        .subscribe(response -> onUpgradeResponse(city, upgradeVersion, callback, response),
                                error -> onUpgradeError(callback, error)));
    }

    /**
     * The callback gets true with the header's version on 2xx, true with the stored version on
     * 304, and false with 0 otherwise.
     */
    @SuppressLint("CheckResult")
    public void refreshCities(final ResultCallback callback) {
        final CityApi apiService = getApiClient().createService(CityApi.class);
        apiService.fetchCities("mykolayiv", AppPreferences.getCitiesVersion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .retryWhen(this::applyCitiesRetry)
                .subscribe(response -> {
                    if (response.isSuccessful()) {
                        UiUtils.syncServerTime(response);
                        String version = response.headers().get("Current-Version");
                        long v = 0;
                        if (version != null) {
                            v = Long.parseLong(version);
                        }
                        // For example, header 17 with stored 12 saves the body as mykolayiv/17,
                        // stores the parsed cities and sets the stored version to 17. Header 12,
                        // or a missing header read as 0, skips this when the stored version is 0
                        // or more.
                        if (v > AppPreferences.getCitiesVersion()) {
                            Gson gson = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                                    .create();
                            File cityPath = new File(CityBusApplication.getInstance().getFilesDir(), "mykolayiv");
                            cityPath.mkdirs();
                            String filename = "mykolayiv/" + version;
                            File destinationFile = new File(CityBusApplication.getInstance().getFilesDir(), filename);
                            BufferedSink sink = Okio.buffer(Okio.sink(destinationFile));
                            try (sink) { sink.writeAll(response.body().source()); }
                            List<City> cities = CityDataStore.parseCities(destinationFile, filename, gson);
                            // The version advances only when at least one city was parsed, so
                            // after an empty or unreadable list the next refresh still sends the
                            // old version.
                            if (cities != null && !cities.isEmpty()) {
                                CityBusApplication.getDatabase().putCities(cities);
                                AppPreferences.setCitiesVersion(v);
                            }
                            cityPath.delete();
                            CityBusApplication.refreshSelectedCity();
                            EventBus.getDefault().postSticky(new ConfigChangedEvent());
                        }
                        // The last-checked time is recorded on 2xx and 304 replies but not on
                        // errors.
                        AppPreferences.setCitiesLastChecked(System.currentTimeMillis());
                        callback.onResult(true, v);
                    } else if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                        AppPreferences.setCitiesLastChecked(System.currentTimeMillis());
                        callback.onResult(true, AppPreferences.getCitiesVersion());
                    } else {
                        callback.onResult(false, 0);
                    }
                }, error -> {
                    error.printStackTrace();
                    callback.onResult(false, 0);
                });
    }

    private static class UpdateResponse {

        @Expose
        City city;
        @Expose
        List<Stop> stops;
        @Expose
        List<Route> routes;
        @Expose
        List<Long> stopsDelete;
        @Expose
        List<Long> routesDelete;
        @Expose
        List<Long> routesDisabled;

    }
}
