package ua.in.citybus.networking;

import G5.d_2;
import G5.l_2;

import J5.c_2;
import J5.m_2;

import N5.s_2;

import Q5.i_2;
import Q5.w_2;

import events.ConfigChangedEvent;
import events.RoutesUpdatedEvent;

import android.annotation.SuppressLint;
import android.os.Bundle;

import app.util.AppPreferences;
import app.util.CityDataStore;
import app.util.RemoteConfig;
import app.util.UiUtils;

import com.google.firebase.analytics.FirebaseAnalytics;

import j4.h_2;
import j4.k_2;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.City;
import ua.in.citybus.model.Route;
import ua.in.citybus.model.Stop;

import w5.B_2;
import w5.C_2;
import w5.t_2;

/**
 * Only one download and one upgrade can run at a time; the flags below block overlapping calls and
 * are cleared on every finish, error or cancel.
 */
public class CityUpdateManager {
    private ApiClient apiClient;
    private n4.a_2 downloadSubscriptions = new n4.a_2();
    private n4.a_2 upgradeSubscriptions = new n4.a_2();
    private boolean downloading;
    private boolean upgrading;

    public interface ResultCallback {
        void onResult(boolean result, long version);
    }

    interface CityApi {
        @Q5.f_2("{appUrl}/cities?v=3800")
        h_2<s_2<C_2>> fetchCities(@Q5.s_2("appUrl") String appUrl,
                                  @i_2("Current-Version") long version);

        @Q5.f_2("{cityUrl}/db?v=3800")
        @w_2
        h_2<s_2<C_2>> downloadDb(@Q5.s_2("cityUrl") String cityUrl);

        @Q5.f_2("{cityUrl}/upgrade?v=3800")
        h_2<s_2<UpdateResponse>> fetchUpgrade(@Q5.s_2("cityUrl") String cityUrl,
                                              @Q5.t_2("current") long current,
                                              @Q5.t_2("upgrade") long upgrade);
    }

    public CityUpdateManager() {
        // Registers for events so that config changes can move the shared client to a new base
        // URL.
        c_2.c().p(this);
    }

    private k_2 applyCitiesRetry(h_2<Throwable> stream) {
        // Unlike the DB retry, this one also moves further handling back to the main-thread
        // scheduler after the delay.
        return stream.t(new CitiesRetryPolicy(this)).i(5, TimeUnit.SECONDS).D(m4.a_2.a());
    }

    private void onDownloadError(final ResultCallback callback, Throwable throwable) {
        throwable.printStackTrace();
        // A failure is reported with version 0, which callers cannot mistake for a real version.
        callback.onResult(false, 0);
        downloading = false;
    }

    private void onDownloadSuccess(ResultCallback callback, Long versionCode) {
        // A version of 0 means no file was imported, so it counts as failure even though no error
        // occurred.
        callback.onResult(versionCode > 0, versionCode);
        downloading = false;
    }

    private k_2 applyDbRetry(h_2<Throwable> stream) {
        // Each call creates a new policy, so every download gets its own count of three retries
        // spaced five seconds apart.
        return stream.t(new DbRetryPolicy(this)).i(5, TimeUnit.SECONDS);
    }

    private k_2 applyUpgradeRetry(h_2<Throwable> stream) {
        return stream.t(new UpgradeRetryPolicy(this)).i(5, TimeUnit.SECONDS).D(m4.a_2.a());
    }

    private ApiClient getApiClient() {
        // The client is built lazily with the secondary API URL and then reused; its base URL is
        // updated by onConfigChangedEvent.
        if (apiClient == null) {
            apiClient = new ApiClient(RemoteConfig.getApiUrlSecondary());
        }
        return apiClient;
    }

    private void onUpgradeResponse(City city,
                                   final long upgradeVersion,
                                   final ResultCallback callback,
                                   s_2<UpdateResponse> updateResponse) {
        UpdateResponse response = updateResponse.a();
        // Both a success status and a parsed body are required; otherwise nothing is written and
        // failure is reported.
        if (updateResponse.e() && response != null) {
            CityDataStore dataStore = CityBusApplication.getDataStore();
            // The store switches to this city first, so the removes and puts below go to its
            // tables.
            dataStore.switchCity(city.getId());
            // Deletions run before inserts, so a route or stop that is both deleted and sent again
            // stays in the store.
            dataStore.removeRoutes(response.routesDelete);
            dataStore.removeStops(response.stopsDelete);
            dataStore.putRoutes(response.routes);
            dataStore.putStops(response.stops);
            dataStore.updateRouteFavorites(response.routesDisabled);
            City newCity = response.city;
            if (newCity != null) {
                dataStore.putCity(newCity);
                CityBusApplication.reloadCityData();
            }
            // The cache is refreshed for both deleted and changed route ids; for example, deleting
            // [3] and sending routes 5 and 7 gives [3, 5, 7].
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
            CityBusApplication.getInstance().getRouteCache().update(updatedRoutes);

            // The new version is saved only after every write, so a failed upgrade leaves the old
            // version and can be tried again.
            AppPreferences.setDbCurrentVersion(upgradeVersion, city.getId());
            Bundle b = new Bundle();
            b.putLong(FirebaseAnalytics.Param.VALUE, upgradeVersion);
            FirebaseAnalytics.getInstance(CityBusApplication.getInstance()).logEvent("db_update", b);
            c_2.c().n(new ConfigChangedEvent());
            c_2.c().k(new RoutesUpdatedEvent(updatedRoutes));

            callback.onResult(true, upgradeVersion);
        } else {
            callback.onResult(false, 0);
        }
        // Cleared on both branches, so the next upgrade is never blocked.
        upgrading = false;
    }

    private void onUpgradeError(final ResultCallback callback, Throwable throwable) {
        throwable.printStackTrace();
        callback.onResult(false, 0);
        upgrading = false;
    }

    public void cancelDownload() {
        // New containers replace the cleared ones, so later subscriptions can still be added.
        downloading = false;
        downloadSubscriptions.c();
        downloadSubscriptions = new n4.a_2();
    }

    public void cancelUpgrade() {
        upgradeSubscriptions.c();
        upgradeSubscriptions = new n4.a_2();
        upgrading = false;
    }

    public void downloadCity(final City city,
                             long delay,
                             final ProgressResponseBody.ProgressListener progressListener,
                             final ResultCallback callback) {
        // A second call during a download is dropped silently and its callback never runs.
        if (downloading) {
            return;
        }
        downloading = true;

        // Wraps the response body so that download progress is reported to the listener
        final CityApi apiService =
                getApiClient().createServiceWithInterceptor(CityApi.class, new HeaderInterceptor() {

                    @Override
                    public B_2 a(t_2.a_2 chain) {
                        // The headers are added first by the parent, then the body is wrapped so
                        // that reading it reports progress.
                        B_2 response = super.a(chain);
                        B_2.a_2 newBuilder = response.H();
                        newBuilder.b(new ProgressResponseBody(response.a(), progressListener));
                        return newBuilder.c();
                    }
                });

        downloadSubscriptions.d(
                h_2.S(delay, TimeUnit.MILLISECONDS)
                        .P(C4.a_2.b())
                        .D(C4.a_2.b())
                        .t(n -> apiService.downloadDb(city.getUrl()))
                        .I(this::applyDbRetry)
                        .t(response -> {
                            long dbVersion = 0L;
                            boolean dbFileSaved = false;
                            // Without a Current-Version header the body is left unread and version
                            // 0 is returned, which counts as failure.
                            String version = response.d().a("Current-Version");
                            if (version != null) {
                                dbVersion = Long.parseLong(version);
                                File cacheDir = CityBusApplication.getInstance().getFilesDir();
                                // The file is named after the version, for example
                                // "<cityUrl>/42.db" for version 42.
                                File cityCacheDir = new File(cacheDir, city.getUrl());
                                cityCacheDir.mkdirs();
                                File destinationFile =
                                        new File(cacheDir, city.getUrl() + "/" + dbVersion + ".db");
                                // The version is set before the import, so importCity sees the new
                                // value.
                                city.setDbVersion(dbVersion);
                                d_2 sink = l_2.a(l_2.d(destinationFile));
                                sink.Y(response.a().y());
                                sink.close();
                                dbFileSaved = CityBusApplication.getDataStore().importCity(city, destinationFile);
                                // Only the directory itself is removed; File.delete leaves a
                                // non-empty directory in place.
                                cityCacheDir.delete();
                                if (dbFileSaved) {
                                    // Versions are stored only after a good import, so a failed
                                    // import keeps the old state.
                                    AppPreferences.setDbVersions(dbVersion, city.getId());
                                    ArrayList<Long> routeIds =
                                            CityBusApplication.getDataStore().getRouteIds();
                                    CityBusApplication.getInstance().getRouteCache().update(routeIds);
                                    c_2.c().n(new ConfigChangedEvent());
                                    c_2.c().k(new RoutesUpdatedEvent(routeIds));
                                }
                                response.a().close();
                            }
                            // Gives 0 on any failure, which onDownloadSuccess turns into a false
                            // result.
                            return h_2.B(dbFileSaved ? dbVersion : 0L);
                        })
                        .D(m4.a_2.a())
                        .M(v -> onDownloadSuccess(callback, v),
                                e -> onDownloadError(callback, e)));
    }

    @m_2
    public void onConfigChangedEvent(ConfigChangedEvent event) {
        final ApiClient apiClient = getApiClient();
        // The base URL is reset only when it changed, so services already built are not affected
        // for no reason.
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
        // Equal versions mean there is nothing to upgrade; the callback is not called in that
        // case.
        if (upgrading || dbVersion == upgradeVersion) {
            return;
        }
        final CityApi apiService = getApiClient().createService(CityApi.class);
        upgrading = true;
        upgradeSubscriptions.d(
                h_2.S(delay, TimeUnit.MILLISECONDS)
                        .t(n -> apiService.fetchUpgrade(city.getUrl(), dbVersion, upgradeVersion))
                        .P(C4.a_2.b())
                        .D(m4.a_2.a())
                        .I(this::applyUpgradeRetry)
                        .M(response -> onUpgradeResponse(city, upgradeVersion, callback, response),
                                error -> onUpgradeError(callback, error)));
    }

    @SuppressLint("CheckResult")
    public void refreshCities(final ResultCallback callback) {
        final CityApi apiService = getApiClient().createService(CityApi.class);
        apiService.fetchCities("mykolayiv", AppPreferences.getCitiesVersion())
                .P(C4.a_2.b())
                .D(m4.a_2.a())
                .I(this::applyCitiesRetry)
                .M(response -> {
                    // A 304 is not counted as successful here, so it falls to the branch below and
                    // reports the stored version.
                    if (response.e()) {
                        UiUtils.handleResponse(response);
                        String version = response.d().a("Current-Version");
                        long v = 0;
                        if (version != null) {
                            v = Long.parseLong(version);
                        }
                        // The list is only saved when the server sends a newer version; otherwise
                        // only the check time is updated.
                        if (v > AppPreferences.getCitiesVersion()) {
                            K3.f_2 gson = new K3.g_2()
                                    .c()
                                    .e(K3.d_2.LOWER_CASE_WITH_UNDERSCORES)
                                    .b();
                            File cityPath = new File(CityBusApplication.getInstance().getFilesDir(), "mykolayiv");
                            cityPath.mkdirs();
                            // The list file is named after the raw header value, for example
                            // "mykolayiv/12".
                            String filename = "mykolayiv/" + version;
                            File destinationFile = new File(CityBusApplication.getInstance().getFilesDir(), filename);
                            d_2 sink = l_2.a(l_2.d(destinationFile));
                            sink.Y(response.a().y());
                            sink.close();
                            List<City> cities = CityDataStore.parseCities(destinationFile, filename, gson);
                            // An empty or unparsed list leaves the stored version as it was, so
                            // the next refresh downloads it again.
                            if (cities != null && !cities.isEmpty()) {
                                CityBusApplication.getDataStore().putCities(cities);
                                AppPreferences.setCitiesVersion(v);
                            }
                            cityPath.delete();
                            CityBusApplication.reloadCityData();
                            c_2.c().n(new ConfigChangedEvent());
                        }
                        AppPreferences.setCitiesLastChecked(System.currentTimeMillis());
                        callback.onResult(true, v);
                    } else if (response.b() == HttpURLConnection.HTTP_NOT_MODIFIED) {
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

        @L3.a_2
        City city;
        @L3.a_2
        List<Stop> stops;
        @L3.a_2
        List<Route> routes;
        @L3.a_2
        List<Long> stopsDelete;
        @L3.a_2
        List<Long> routesDelete;
        @L3.a_2
        List<Long> routesDisabled;

    }
}
