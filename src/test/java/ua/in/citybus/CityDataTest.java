/*
 * Exercises the application's CityUpdateManager against TestSupport's CityServer. It covers city
 * list refreshes, the request signing headers, not-modified and error replies, a city download
 * with progress, an incremental upgrade, and the application-level data update and remote-config
 * paths. Before each case, earlier state is cleared and city 1 is served at SERVED with no forced
 * failures. Callbacks arrive in onResult, and awaitResult polls until one has come.
 */
package ua.in.citybus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import app.util.AppPreferences;
import app.util.CityDataStore;
import app.util.UiUtils;
import server.CityServer;
import ua.in.citybus.model.City;
import ua.in.citybus.networking.CityUpdateManager;

/**
 * The city list, a city's data and its updates from the city server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CityDataTest {
    /**
     * SERVED is what the server reports for city 1 by default. NEWER is the version an upgrade
     * moves to.
     */
    private static final long SERVED = 1758300000L;
    private static final long NEWER = 1758400000L;

    private CityServer server;
    private CityUpdateManager sync;
    /**
     * Stays null until a callback arrives. The atomics make a callback written on another thread
     * visible to the polling test thread.
     */
    private final AtomicReference<Boolean> result = new AtomicReference<>();
    /**
     * -1 means no callback has reported a version yet.
     */
    private final AtomicLong version = new AtomicLong(-1);

    @BeforeClass
    public static void needsStore() {
        TestSupport.assumeStoreAvailable();
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.forgetEarlierTests();
        server = TestSupport.server();
        server.setVersion(1, SERVED);
        // Code 0 with count 0 leaves no forced failure from an earlier case.
        server.failNext(0, 0);
        sync = CityBusApplication.getInstance().getNetworkSync();
    }

    /**
     * A data update started by a case (the remote-config fetch starts one five seconds on) would
     * otherwise answer in a later case.
     */
    @After
    public void stopUpdatesAndServeTheFirstVersionAgain() {
        // Both are cancelled so that a download or upgrade still running cannot call back into the
        // next case.
        sync.cancelDownload();
        sync.cancelUpgrade();
        server.setVersion(1, SERVED);
    }

    private void onResult(boolean success, long v) {
        // The version is stored before the result, because awaitResult waits only on result, and
        // the version must already be set when it returns.
        version.set(v);
        result.set(success);
    }

    private void awaitResult() throws InterruptedException {
        TestSupport.waitFor(() -> result.get() != null);
    }

    private City mykolaiv() {
        return CityBusApplication.getDatabase().getCity(1);
    }

    @Test
    public void refreshTakesTheNewerCityList() throws Exception {
        sync.refreshCities(this::onResult);
        awaitResult();
        assertTrue(result.get());
        assertEquals(SERVED, version.get());
        assertEquals(SERVED, AppPreferences.getCitiesVersion());
        assertEquals(SERVED, mykolaiv().getDbVersion());
    }

    @Test
    public void requestsAreSignedWithAppTimestampAndHash() throws Exception {
        sync.refreshCities(this::onResult);
        awaitResult();
        // The expected Hash header is the SHA-512 hex of the full request URL joined to the sent
        // Timestamp header with "&".
        String url = server.url() + "mykolayiv/cities?v=3800";
        String timestamp = server.lastHeaders().getFirst("Timestamp");
        assertEquals("mykolayiv", server.lastHeaders().getFirst("App"));
        assertEquals(UiUtils.sha512Hex(url + "&" + timestamp), server.lastHeaders().getFirst("Hash"));
    }

    @Test
    public void refreshWhenCurrentGetsNotModified() throws Exception {
        // The stored list is already at SERVED, so the call succeeds and reports SERVED. Mykolaiv
        // keeps the asset version because no new list was applied.
        AppPreferences.setCitiesVersion(SERVED);
        sync.refreshCities(this::onResult);
        awaitResult();
        assertTrue(result.get());
        assertEquals(SERVED, version.get());
        assertEquals(CityServer.ASSET_VERSION, mykolaiv().getDbVersion());
    }

    @Test
    public void refreshServerErrorReportsFailure() throws Exception {
        // One forced 500 reply makes the refresh report failure and leaves the stored cities
        // version at the asset version.
        server.failNext(500, 1);
        sync.refreshCities(this::onResult);
        awaitResult();
        assertFalse(result.get());
        assertEquals(CityServer.ASSET_VERSION, AppPreferences.getCitiesVersion());
    }

    @Test
    public void downloadStoresTheCityDataWithProgress() throws Exception {
        AtomicLong total = new AtomicLong();
        // The progress listener keeps the total length it was given, which must be positive for a
        // real download.
        sync.downloadCity(mykolaiv(), 0, (read, length, done) -> total.set(length), this::onResult);
        awaitResult();
        assertTrue(result.get());
        assertEquals(SERVED, version.get());
        assertTrue(total.get() > 0);
        assertEquals(SERVED, AppPreferences.getDbVersion(1));
        assertEquals(SERVED, AppPreferences.getDbMajorVersion(1));
        // The city is switched in before getRoute reads from the data just downloaded.
        CityBusApplication.getDatabase().switchCity(1);
        assertNotNull(CityBusApplication.getDatabase().getRoute(101));
    }

    @Test
    public void downloadWithoutVersionHeaderFails() throws Exception {
        // The next reply is a forced 200 without the version header. The download must fail and
        // leave city 1 at version 0.
        server.failNext(200, 1);
        sync.downloadCity(mykolaiv(), 0, (read, length, done) -> { }, this::onResult);
        awaitResult();
        assertFalse(result.get());
        assertEquals(0, AppPreferences.getDbVersion(1));
    }

    @Test
    public void routeCallsStillAnswerAfterTheOpenCitysFilesAreDeleted() throws Exception {
        TestSupport.openCity(1);
        CityDataStore database = CityBusApplication.getDatabase();
        assertNotNull(database.getRoute(101));
        // Deleting the open city's files must leave getRoute returning null instead of failing.
        database.deleteCity(1, true);
        assertNull(database.getRoute(101));
    }

    @Test
    public void upgradeAppliesTheIncrementalUpdate() throws Exception {
        sync.downloadCity(mykolaiv(), 0, (read, length, done) -> { }, this::onResult);
        awaitResult();
        // Cleared so the next awaitResult waits for the upgrade's own callback and does not return
        // on the download's.
        result.set(null);
        server.setVersion(1, NEWER);
        sync.upgradeCity(mykolaiv(), SERVED, NEWER, 0, this::onResult);
        awaitResult();
        assertTrue(result.get());
        assertEquals(NEWER, AppPreferences.getDbVersion(1));
        // Stop 1009 and route 105 are expected to be readable once the NEWER data has been
        // applied.
        assertNotNull(CityBusApplication.getDatabase().getStop(1009));
        assertNotNull(CityBusApplication.getDatabase().getRoute(105));
    }

    @Test
    public void dataUpdateDownloadsACityBehindTheRemoteMajorVersion() throws Exception {
        CityBusApplication.selectCity(mykolaiv());
        CityBusApplication.getInstance().startDataUpdate(0, true);
        // The update runs in the background, so the test polls until the major version reaches
        // SERVED.
        TestSupport.waitFor(() -> AppPreferences.getDbMajorVersion(1) == SERVED);
        assertEquals(SERVED, AppPreferences.getDbVersion(1));
    }

    @Test
    public void remoteConfigFetchRefreshesTheCityList() throws Exception {
        CityBusApplication.selectCity(mykolaiv());
        CityBusApplication.getInstance().fetchRemoteConfig(true);
        // The fetch leads to a city list refresh, which is awaited by polling the stored cities
        // version.
        TestSupport.waitFor(() -> AppPreferences.getCitiesVersion() == SERVED);
        assertEquals(SERVED, mykolaiv().getDbVersion());
    }
}
