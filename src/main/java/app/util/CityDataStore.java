/*
 * Stores the transit data in ObjectBox databases: one shared "cities" store for the city list, and
 * one store per city named "city_<id>" that holds routes, stops, favourites and search history.
 * Construction fills the cities store from an encrypted zip in assets when the saved version is
 * older or the box is empty. It then re-imports a bundled city archive into store 8 when that
 * city's saved versions are older, or when an old default directory was moved. Only one per-city
 * store is open at a time. openStore closes the previous store and clears every cached box, so
 * each lazy box getter binds to the city currently selected.
 */
package app.util;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import res.StringRes;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import io.objectbox.BoxStore;
import io.objectbox.Box;
import io.objectbox.query.QueryBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.google.gson.reflect.TypeToken;

import com.google.maps.android.SphericalUtil;

import net.lingala.zip4j.ZipFile;

import net.lingala.zip4j.io.inputstream.ZipInputStream;

import net.lingala.zip4j.model.FileHeader;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.City;
import ua.in.citybus.model.CityEntityInfo;
import ua.in.citybus.model.FavRoute;
import ua.in.citybus.model.FavRouteEntityInfo;
import ua.in.citybus.model.FavStop;
import ua.in.citybus.model.FavStopEntityInfo;
import ua.in.citybus.model.ObjectBoxModel;
import ua.in.citybus.model.Route;
import ua.in.citybus.model.RouteEntityInfo;
import ua.in.citybus.model.SearchItem;
import ua.in.citybus.model.SearchItemEntityInfo;
import ua.in.citybus.model.Stop;
import ua.in.citybus.model.StopEntityInfo;

public class CityDataStore {
    /**
     * Bundled data versions. initialize compares these with the versions saved in preferences to
     * decide whether to re-import.
     */
    private final static long DEFAULT_CITIES_VERSION = 1758100000L;
    private final static long DEFAULT_DB_VERSION     = 1758100000L;

    private Gson gson;

    /**
     * citiesStore is built once and stays open. mainStore is replaced whenever openStore switches
     * to another city id.
     */
    private BoxStore citiesStore, mainStore;

    private Box<City> cityBox;
    private Box<Route> routeBox;
    private Box<Stop> stopBox;
    private Box<FavRoute> favRouteBox;
    private Box<FavStop> favStopBox;
    private Box<SearchItem> searchBox;

    /**
     * -1 means no city store has been opened yet. openStore compares against this value to decide
     * whether it can reuse mainStore.
     */
    private long currentCityId = -1;

    /**
     * An IOException from a missing or unreadable asset is only printed. The object is still
     * created and keeps whatever was imported before the failure.
     */
    public CityDataStore(Context context) {
        try {
            initialize(context);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Cached per city. openStore and deleteCity reset it to null, so the next call binds to the
     * store of the city now current.
     */
    private Box<FavStop> getFavStopBox() {
        if (favStopBox == null)
            favStopBox = currentStore().boxFor(FavStop.class);
        return favStopBox;
    }

    private Gson getGson() {
        if (gson == null)
            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                .create();
        return gson;
    }

    /**
     * Version of the city database bundled with the app.
     */
    public long getVersion() {
        return DEFAULT_DB_VERSION;
    }

    /**
     * Rethrows with a message that names the asset and keeps the original stack trace. The
     * original exception is not attached as the cause.
     */
    public static InputStream openAsset(Context context, String name) throws IOException {
        try {
            return context.getAssets().open(name);
        } catch (IOException exc) {
            IOException wrapped = new IOException("Missing " + name + " archive in assets");
            wrapped.setStackTrace(exc.getStackTrace());
            throw wrapped;
        }
    }

    private Box<Route> getRouteBox() {
        if (routeBox == null)
            routeBox = currentStore().boxFor(Route.class);
        return routeBox;
    }

    private Box<SearchItem> getSearchBox() {
        if (searchBox == null)
            searchBox = currentStore().boxFor(SearchItem.class);
        return searchBox;
    }

    private Box<Stop> getStopBox() {
        if (stopBox == null)
            stopBox = currentStore().boxFor(Stop.class);
        return stopBox;
    }

    private void initialize(Context context) throws IOException {
        // Must be built before getCityBox is called, because that getter reads citiesStore
        // directly.
        citiesStore = ObjectBoxModel.createObjectBoxModel().androidContext(context)
            .name("cities").build();
        Gson gson = getGson();

        // Short-circuits, so the empty check runs only when the saved cities version is current.
        if (AppPreferences.getCitiesVersion() < DEFAULT_CITIES_VERSION ||
            getCityBox().isEmpty()) {
            importCitiesDb(context);
        }

        // The list of assets under "databases" decides whether a bundled city archive ships. Only
        // in that case is store 8 opened.
        List<String> locales = Arrays.asList(context.getResources().getAssets().list("databases"));
        if (locales.contains("mykolayiv.db")) {
            boolean cityIdChanged = false;
            // A store left in the default "objectbox/objectbox" directory is renamed to
            // "objectbox/city_8", the name openStore(8) builds. A successful rename forces a
            // re-import into the moved store.
            File dbDirDefault = new File(context.getFilesDir() + "/objectbox/objectbox");
            if (dbDirDefault.exists()) {
                File dbDirNew = new File(context.getFilesDir() + "/objectbox/city_8");
                if (dbDirDefault.renameTo(dbDirNew))
                    cityIdChanged = true;
            }
            long dbMajorVersion = AppPreferences.getDbMajorVersion(8L);
            long dbVersion = AppPreferences.getDbVersion(8L);
            // Imports when the saved major version is older and the saved version is not newer.
            // For example, major 0 with version equal to the bundled one imports, while a current
            // major version skips unless the directory was just renamed.
            if ((dbMajorVersion < DEFAULT_DB_VERSION && dbVersion <= DEFAULT_DB_VERSION) ||
                cityIdChanged) {
                // Makes city 8 the current store, closing any other city store that is open.
                BoxStore cIdStore = openStore(8L);
                importCityDb(context, cIdStore, gson);
            }
        }
    }

    private void importCitiesDb(Context context) throws IOException {
        // The archive is copied out of assets to a file because ZipFile opens encrypted archives
        // from a file.
        InputStream is = openAsset(context, "databases/cities.db");
        File file = new File(context.getFilesDir(), "cities.db");
        String password = context.getResources().getString(StringRes.db_password);

        FileOutputStream fos = new FileOutputStream(file);
        // Try-with-resources on the existing variables closes both streams even when copying
        // throws.
        try (is; fos) { copyStream(is, fos); }

        // parseCities deletes the copied file itself, whether parsing succeeds or fails.
        List<City> cities = parseCities(file, password, getGson());
        // An unreadable archive keeps the stored cities and version, so the next start retries.
        if (cities == null) return;
        Box<City> box = getCityBox();
        // Clearing the box before the put drops cities that are no longer in the archive.
        box.removeAll();
        box.put(cities);
        // parseCities has already deleted this file, so this call finds nothing to remove.
        file.delete();

        // Written only after a successful put. A failed import leaves the old version, and the
        // next start tries again.
        AppPreferences.setCitiesVersion(DEFAULT_CITIES_VERSION);
    }

    private void importCityDb(Context context, BoxStore cIdStore, Gson gson) throws IOException {
        // Same copy-then-open sequence as importCitiesDb. Here the entries routes.json and
        // stops.json replace the contents of the store passed in.
        InputStream is = openAsset(context, "databases/mykolayiv.db");
        File dbFile = new File(context.getFilesDir(), "mykolayiv.db");
        FileOutputStream fos = new FileOutputStream(dbFile);
        try (is; fos) { copyStream(is, fos); }

        String password = context.getResources().getString(StringRes.db_password);
        ZipFile file = new ZipFile(dbFile, password.toCharArray());
        ZipInputStream stream = file.getInputStream(file.getFileHeader("routes.json"));
        List<Route> routes = gson.fromJson(new InputStreamReader(stream),
            new TypeToken<List<Route>>(){}.getType());

        Box<Route> rBox = cIdStore.boxFor(Route.class);
        // removeAll followed by put replaces every route, so ids that are missing from the archive
        // disappear.
        rBox.removeAll();
        rBox.put(routes);

        stream = file.getInputStream(file.getFileHeader("stops.json"));
        List<Stop> stops = gson.fromJson(new InputStreamReader(stream),
            new TypeToken<List<Stop>>(){}.getType());

        Box<Stop> sBox = cIdStore.boxFor(Stop.class);
        sBox.removeAll();
        sBox.put(stops);
        // If anything above throws, dbFile stays on disk and the saved versions are not updated.
        file.close();

        dbFile.delete();
        // Saves DEFAULT_DB_VERSION for city 8, the value that initialize compares on the next
        // start.
        AppPreferences.setDbVersions(DEFAULT_DB_VERSION, 8L);
    }

    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        // read may fill less than the buffer, so only count bytes are written. It returns -1 only
        // at the end of the stream.
        byte[] buf = new byte[1024];
        int count;
        while ((count = is.read(buf)) != -1) {
            os.write(buf, 0, count);
        }
    }

    /**
     * Returns null on an IOException. Unchecked JSON parse errors propagate to the caller. In
     * every case the finally block deletes dbFile.
     */
    public static List<City> parseCities(File dbFile, String password, Gson gson) {
        try (ZipFile file = new ZipFile(dbFile, password.toCharArray())) {
            ZipInputStream stream = file.getInputStream(file.getFileHeader("cities.json"));
            return gson.fromJson(new InputStreamReader(stream), new TypeToken<List<City>>(){}.getType());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            dbFile.delete();
        }
        return null;
    }

    /**
     * Each element is unboxed, so a null id in the list throws a NullPointerException.
     */
    private long[] toLongArray(List<Long> list) {
        int size = list.size();

        long[] idArray = new long[size];
        for (int i = 0; i < size; i++) {
            idArray[i] = list.get(i);
        }

        return idArray;
    }

    /**
     * Each entry must be a decimal integer string, or parseInt throws a NumberFormatException. The
     * array follows the set's iteration order.
     */
    private int[] toIntArray(Set<String> list) {
        int[] idArray = new int[list.size()];
        int i = 0;
        for (String id : list) {
            idArray[i] = Integer.parseInt(id);
            i += 1;
        }

        return idArray;
    }

    /**
     * Bound to citiesStore rather than the current city store, so this box survives city switches.
     */
    private Box<City> getCityBox() {
        if (cityBox == null)
            cityBox = citiesStore.boxFor(City.class);
        return cityBox;
    }

    /**
     * Before any city has been chosen, currentCityId is -1, so this call opens a store named
     * "city_-1".
     */
    private BoxStore currentStore() {
        return openStore(currentCityId);
    }

    /**
     * Synchronized so that two callers cannot both build a store. An open store with the same id
     * is reused. Any other case closes the old store, clears the cached boxes and builds
     * "city_<id>". For example, openStore(3) while city 5 is open closes city_5 and opens city_3.
     */
    private synchronized BoxStore openStore(long cityId) {
        if (mainStore != null && !mainStore.isClosed()) {
            if (cityId == currentCityId) {
                return mainStore;
            }
            mainStore.close();
        }
        routeBox = null;
        stopBox = null;
        favRouteBox = null;
        favStopBox = null;
        searchBox = null;

        currentCityId = cityId;
        mainStore = ObjectBoxModel.createObjectBoxModel().androidContext(CityBusApplication.getInstance())
            .name("city_" + cityId).build();
        return mainStore;
    }

    private Box<FavRoute> getFavRouteBox() {
        if (favRouteBox == null)
            favRouteBox = currentStore().boxFor(FavRoute.class);
        return favRouteBox;
    }

    /**
     * Scans the stops inside the box and keeps the one with the smallest distance in metres.
     * Returns null when the box holds no stops.
     */
    public Stop findNearestStop(LatLng position) {
        //bounding box for 1.5km radius
        LatLng upperRight = SphericalUtil.computeOffset(position, 1500, 45);
        // The two corners lie 1500 m from position, at headings 45 and 225 degrees.
        LatLng lowerLeft = SphericalUtil.computeOffset(position, 1500, 225);

        double distance = Double.MAX_VALUE, tableDistance;
        LatLng stopLocation;

        List<Stop> stops = getStopsInBounds(new LatLngBounds(lowerLeft, upperRight));
        Stop retStop = null;
        for (int i = 0; i < stops.size(); i++) {
            Stop stopSingle = stops.get(i);
            stopLocation = stopSingle.getPosition();

            tableDistance = SphericalUtil.computeDistanceBetween(stopLocation, position);
            if (tableDistance < distance) {
                distance = tableDistance;
                retStop = stopSingle;
            }
        }

        return retStop;
    }

    public Route getRoute(long routeId) {
        return getRouteBox().get(routeId);
    }

    /**
     * Ids come back in the same order queryRoutes uses: by type, then nameNumeric, then name.
     */
    public ArrayList<Long> getRouteIds() {
        return UiUtils.toLongList(getRouteBox().query().order(RouteEntityInfo.type)
            .order(RouteEntityInfo.nameNumeric).order(RouteEntityInfo.name)
            .build().findIds());
    }

    public List<Integer> getAllRouteTypes() {
        return getRouteTypes(null);
    }

    /**
     * A null list means all routes. The result lists each distinct type once, in ascending order.
     */
    public List<Integer> getRouteTypes(List<Long> ids) {
        QueryBuilder<Route> builder = getRouteBox().query()
            .order(RouteEntityInfo.type);
        if (ids != null) {
            long[] idArray = new long[ids.size()];
            for (int i = 0; i < ids.size(); i++) {
                idArray[i] = ids.get(i);
            }
            builder = builder.in(RouteEntityInfo.__ID_PROPERTY, idArray);
        }

        return UiUtils.toIntegerList(builder.build()
            .property(RouteEntityInfo.type).distinct().findInts());
    }

    /**
     * The reference types pre-seed empty lists, so listed types appear even when no route has
     * them. They also restrict the query to those types. For reference [1, 3] with routes only of
     * type 1, the result is {1: routes, 3: empty}.
     */
    public SparseArray<List<Route>> groupRoutesByType(List<Long> ids,
        List<Integer> referenceRouteNumbers) {
        SparseArray<List<Route>> resultMap = new SparseArray<List<Route>>();
        Set<String> rtypes = null;
        if (referenceRouteNumbers != null) {
            rtypes = new HashSet<>(referenceRouteNumbers.size());
            for (Integer type : referenceRouteNumbers) {
                resultMap.put(type, new ArrayList<Route>());
                rtypes.add(String.valueOf(type));
            }
        }

        for (Route route : queryRoutes(ids, rtypes)) {
            int routeNumber = route.getType();
            if (resultMap.indexOfKey(routeNumber) < 0) {
                resultMap.put(routeNumber, new ArrayList<Route>());
            }
            resultMap.get(routeNumber).add(route);
        }
        return resultMap;
    }

    /**
     * Both filters are optional: null ids means every route, and a null or empty type set means no
     * type filter.
     */
    public List<Route> queryRoutes(List<Long> ids, Set<String> rtypes) {
        QueryBuilder<Route> builder = getRouteBox().query().order(RouteEntityInfo.type)
            .order(RouteEntityInfo.nameNumeric).order(RouteEntityInfo.name);
        if (ids != null) {
            long[] idArray = toLongArray(ids);
            builder.in(RouteEntityInfo.__ID_PROPERTY, idArray);
        }
        if (rtypes != null && !rtypes.isEmpty()) {
            int[] idArray = toIntArray(rtypes);
            builder.in(RouteEntityInfo.type, idArray);
        }
        return builder.build().find();
    }

    public List<Route> sortedRoutes(List<Long> routeList,
        Set<String> routeTypes,
        boolean selected) {
        List<Route> routes = queryRoutes(routeList, routeTypes);
        // Restores the caller's order of ids. Ids with no stored route are simply absent from the
        // result.
        Collections.sort(routes, (r1, r2) ->
            routeList.indexOf(r1.getId()) - routeList.indexOf(r2.getId()));

        for (Route route : routes) {
            route.setSelected(true);
        }
        return routes;
    }

    /**
     * Matches the address as a case-insensitive substring, filtered in Java. Items come newest
     * first, meaning the highest id first. A null or empty search returns every item.
     */
    public List<SearchItem> searchItems(String search) {
        QueryBuilder<SearchItem> builder = getSearchBox().query();
        if (search != null && !search.isEmpty()) {
            builder = builder.filter(si ->
                si.getAddress().toLowerCase().contains(search.toLowerCase()));
        }
        return builder.orderDesc(SearchItemEntityInfo.__ID_PROPERTY)
            .build().find();
    }

    public Stop getStop(long stopId) {
        return getStopBox().get(stopId);
    }

    public List<Stop> getAllStops() {
        return getStopBox().getAll();
    }

    public List<Stop> findStopsNear(LatLng position, int radius) {
        //bounding box for given radius
        double diagonal = radius * 1.4142;
        LatLng upperRight = SphericalUtil.computeOffset(position, diagonal, 45);
        LatLng lowerLeft = SphericalUtil.computeOffset(position, diagonal, 225);
        LatLngBounds bounds = new LatLngBounds(lowerLeft, upperRight);

        List<Stop> stops = getStopsInBounds(bounds);

        // Stores the distance in metres on every stop checked. Stops beyond radius are removed,
        // and i is decremented so the element that shifts into slot i is not skipped.
        for (int i = 0; i < stops.size(); i++) {
            Stop stop = stops.get(i);
            stop.setDistance(SphericalUtil.computeDistanceBetween(stop.getPosition(), position));
            if (stop.getDistance() > radius) {
                stops.remove(i);
                i--;
            }
        }
        return stops;
    }

    /**
     * Both bounds are inclusive, and results are ordered by id.
     */
    public List<Stop> getStopsInBounds(LatLngBounds bounds) {
        return getStopBox().query()
            .between(StopEntityInfo.lat, bounds.southwest.latitude, bounds.northeast.latitude)
            .between(StopEntityInfo.lng, bounds.southwest.longitude, bounds.northeast.longitude)
            .order(StopEntityInfo.__ID_PROPERTY).build().find();
    }

    /**
     * The filter runs in Java over each stop, matching either name or alt case-insensitively. A
     * null constraint throws.
     */
    public List<Stop> searchStops(String constraint) {
        final String search = constraint.toLowerCase();
        return getStopBox().query().filter(si ->
            (si.getName().toLowerCase().contains(search) ||
                si.getAlt().toLowerCase().contains(search))
        ).order(StopEntityInfo.name).build().find();
    }

    public List<Stop> getStopsByIds(List<Long> stopIdList) {
        long[] idArray = toLongArray(stopIdList);
        List<Stop> stops = getStopBox().query().in(StopEntityInfo.__ID_PROPERTY, idArray)
            .order(StopEntityInfo.__ID_PROPERTY).build().find();
        // Reorders the result to follow the positions in stopIdList.
        Collections.sort(stops, (s1, s2) ->
            stopIdList.indexOf(s1.getId()) - stopIdList.indexOf(s2.getId()));

        return stops;
    }

    /**
     * Returns the first id in the list that resolves to a stored route. Otherwise it returns the
     * first route in type and name order. An empty route box throws an IndexOutOfBoundsException.
     */
    public Route findFirstRoute(ArrayList<Long> routeIdList) {
        Route route = null;
        int i = 0;
        while (route == null && i < routeIdList.size()) {
            route = getRoute(routeIdList.get(i));
            i++;
        }
        if (route != null)
            return route;
        else {
            i = 0;
            return queryRoutes(null, null).get(i);
        }
    }

    /**
     * Among stops within 1000 m, picks the one with the most route ids. Ties keep the earlier stop
     * in id order. With no nearby stop, it returns the first stored stop, and throws when there
     * are none.
     */
    public Stop findBestStop(LatLng position) {
        List<Stop> stops = findStopsNear(position, 1000);
        if (!stops.isEmpty()) {
            int maxRoutes = -1;
            Stop maxRoutesStop = null;
            for (Stop stop : stops) {
                int routes = stop.getRouteIds().size();
                if (routes > maxRoutes) {
                    maxRoutes = routes;
                    maxRoutesStop = stop;
                }
            }
            return maxRoutesStop;
        }
        int i = 0;
        return getAllStops().get(i);
    }

    /**
     * Switches the current store to this city. It then replaces its routes and stops from the zip
     * and always deletes zipFile. Returns false only on an IOException. The gson field used here
     * was already set by getGson during construction.
     */
    public boolean importCity(City city, File zipFile) {
        boolean success = true;
        BoxStore cIdStore = openStore(city.getId());
        try (ZipFile file = new ZipFile(zipFile,
                (city.getUrl() + "/" + city.getDbVersion()).toCharArray())) {
            ZipInputStream stream = file.getInputStream(file.getFileHeader("routes.json"));
            List<Route> routes = gson.fromJson(new InputStreamReader(stream),
                new TypeToken<List<Route>>(){}.getType());

            Box<Route> rBox = cIdStore.boxFor(Route.class);
            rBox.removeAll();
            rBox.put(routes);

            stream = file.getInputStream(file.getFileHeader("stops.json"));
            List<Stop> stops = gson.fromJson(new InputStreamReader(stream),
                new TypeToken<List<Stop>>(){}.getType());

            Box<Stop> sBox = cIdStore.boxFor(Stop.class);
            sBox.removeAll();
            sBox.put(stops);

            FileHeader fileHeader = file.getFileHeader("city.json");
            if (fileHeader != null) {
                stream = file.getInputStream(fileHeader);
                city = gson.fromJson(new InputStreamReader(stream),
                    new TypeToken<City>(){}.getType());
                // An optional city.json is written to the City box of this city's own store, not
                // to citiesStore.
                cIdStore.boxFor(City.class).put(city);
            }
        } catch (IOException e) {
            e.printStackTrace();
            success = false;
        } finally {
            zipFile.delete();
        }
        return success;
    }

    /**
     * True only when the open mainStore already belongs to cityId, so a switch would reuse it.
     */
    public boolean isStoreOpenFor(long cityId) {
        return (mainStore != null && !mainStore.isClosed() &&
            currentCityId == cityId);
    }

    public void removeFavRoute(FavRoute route) {
        getFavRouteBox().remove(route);
    }

    public void removeFavStop(long id) {
        getFavStopBox().remove(id);
    }

    public void removeFavStop(FavStop favStop) {
        getFavStopBox().remove(favStop);
    }

    /**
     * Opens the city's store, which closes any other, and sets that city's saved versions to 0. It
     * also clears the selected city if this is the one chosen.
     */
    public boolean deleteCity(long cityId, boolean deleteFile) {
        BoxStore cidStore = openStore(cityId);
        AppPreferences.setDbVersions(0, cityId);
        if (cityId == AppPreferences.getCityId()) {
            CityBusApplication.clearSelectedCity();
        }
        if (deleteFile) {
            // Closing and resetting the cache and currentCityId makes the next box access open a
            // new store instead of the deleted one.
            cidStore.close();
            currentCityId = -1;
            routeBox = null;
            stopBox = null;
            favRouteBox = null;
            favStopBox = null;
            searchBox = null;
            return cidStore.deleteAllFiles();
        } else {
            // Without file deletion, only routes and stops are emptied. Favourites, search history
            // and the open store stay.
            cidStore.boxFor(Route.class).removeAll();
            cidStore.boxFor(Stop.class).removeAll();
            return true;
        }
    }

    public void updateFavRoute(FavRoute favRoute) {
        getFavRouteBox().put(favRoute);
    }

    /**
     * Keeps the newest TRIMMED_LIST_SIZE items by id. With 12 items and a limit of 10, the two
     * oldest are removed.
     */
    public void trimSearchHistory(int TRIMMED_LIST_SIZE) {
        List<SearchItem> itemList = searchItems(null);
        if (itemList.size() > TRIMMED_LIST_SIZE)
            getSearchBox().remove(itemList.subList(TRIMMED_LIST_SIZE, itemList.size()));
    }

    public void putFavRoutes(List<FavRoute> routes) {
        getFavRouteBox().put(routes);
    }

    public void updateFavStop(FavStop favStop) {
        getFavStopBox().put(favStop);
    }

    public void removeRoutes(List<Long> routeIds) {
        getRouteBox().removeByIds(routeIds);
    }

    public void putFavStops(List<FavStop> stops) {
        getFavStopBox().put(stops);
    }

    public void removeStops(List<Long> stopIds) {
        getStopBox().removeByIds(stopIds);
    }

    /**
     * removes earlier items with the same address and latitude,
     * then saves the given item
     * */
    public void saveSearchItem(SearchItem item) {
        Box<SearchItem> box = getSearchBox();
        // Matches earlier items that have an equal address or an equal latitude within 0.0000001
        // degrees.
        List<SearchItem> items = box.query(SearchItemEntityInfo.address.equal(item.getAddress())
            .or(SearchItemEntityInfo.lat.equal(item.getPosition().latitude, 0.0000001d).and(
                SearchItemEntityInfo.lat.equal(item.getPosition().latitude, 0.0000001d))))
            .build().find();
        if (!items.isEmpty())
            box.remove(items);
        // The new item gets a fresh id, so it comes first in searchItems.
        box.put(item);
    }

    /**
     * A null list changes nothing. Otherwise only differences are written: with {2, 5} currently
     * disabled and {5, 7} requested, route 7 is set to 1, route 2 is set to 0, and route 5 is
     * untouched.
     */
    public void updateDisabledRoutes(List<Long> disabledIds) {
        if(disabledIds != null) {
            List<Long> currentDisabledIds = UiUtils.toLongList(getRouteBox().query()
                .equal(RouteEntityInfo.disabled, 1L).build().findIds());
            List<Long> updateAdd = new ArrayList<>(disabledIds);
            updateAdd.removeAll(currentDisabledIds);

            List<Route> routes = queryRoutes(updateAdd, null);
            if (!routes.isEmpty()) {
                for (Route route : routes) {
                    route.setDisabled(1);
                }
                putRoutes(routes);
            }

            currentDisabledIds.removeAll(disabledIds);

            routes = queryRoutes(currentDisabledIds, null);
            if (!routes.isEmpty()) {
                for (Route route : routes) {
                    route.setDisabled(0);
                }
                putRoutes(routes);
            }
        }
    }

    public void switchCity(long cityId) {
        openStore(cityId);
    }

    public void putCities(List<City> cities) {
        getCityBox().put(cities);
    }

    public void putCity(City city) {

        getCityBox().put(city);
    }

    public void putRoutes(List<Route> routes) {
        getRouteBox().put(routes);
    }

    public void putStops(List<Stop> stops) {
        getStopBox().put(stops);
    }

    /**
     * Lists cities whose display flag is non-zero or null. Within a region they are sorted by name
     * with a Ukrainian collator.
     */
    public List<Object> groupCitiesByRegion(String[] regions, String countryCode) {
        final Collator col = Collator.getInstance(new Locale("uk"));
        List<City> cities = getCityBox().query()
            .notEqual(CityEntityInfo.display, 0L).or()
            .isNull(CityEntityInfo.display)
            .order(CityEntityInfo.name)
            .sort((c1, c2) -> {
                if (c1.getRegion() == c2.getRegion()) {
                    return col.compare(c1.getName(), c2.getName());
                } else {
                    if (c1.getRegion() != 0) {
                        if (c2.getRegion() != 0) {
                            // The comparator puts this region first. The others follow in
                            // ascending order, and region 0 comes last. For "pl" with regions 1, 2
                            // and 3, the order is 2, 1, 3, then 0.
                            int biggestRegion = 1;
                            if ("md".equals(countryCode) || "ro".equals(countryCode))
                                biggestRegion = 3;
                            else if ("pl".equals(countryCode))
                                biggestRegion = 2;
                            if (c1.getRegion() != biggestRegion &&
                                (c2.getRegion() == biggestRegion ||
                                    c1.getRegion() > c2.getRegion()))
                                return 1;
                        }
                        return -1;
                    }
                }
                return 1;
            }).build().find();

        List<Object> mergedList = new ArrayList<>();
        // A header is added each time the region changes. Starting at 0 means a list made only of
        // region-0 cities gets no header.
        int lastRegion = 0;
        for (City city : cities) {
            int region = city.getRegion();
            if (region != lastRegion) {
                lastRegion = region;
                // Only the header lookup is clamped: a region past the end of the array uses
                // regions[0], while lastRegion keeps the real value.
                if (region > regions.length - 1) region = 0;
                mergedList.add(regions[region]);
            }
            mergedList.add(city);
        }
        return mergedList;
    }

    public City getCity(long cityId) {
        return getCityBox().get(cityId);
    }

    /**
     * Only cities whose centre lies within their own radius of position are candidates. The
     * nearest centre wins, and on equal distance the smaller radius wins. Returns null when no
     * city contains the position.
     */
    public City findNearestCity(LatLng position) {
        City city = null;
        double fGenD, gDist = Double.MAX_VALUE, tgenD;
        List<City> cities = getCityBox().query()
            .notEqual(CityEntityInfo.display, 0L).or()
            .isNull(CityEntityInfo.display)
            .build().find();
        for (City listCity : cities) {
            fGenD = SphericalUtil.computeDistanceBetween(position, listCity.getCenter());
            if (fGenD < listCity.getRadius()) {
                if ((fGenD < gDist) ||
                    (fGenD == gDist &&
                        city.getRadius() > listCity.getRadius())) {
                    gDist = fGenD;
                    city = listCity;
                }
            }
        }
        return city;
    }

    /**
     * Same filters and order as queryRoutes, and additionally keeps only routes that are not
     * disabled.
     */
    public List<Route> queryRoutesNotCustom(List<Long> routeList, Set<String> types) {
        QueryBuilder<Route> builder = getRouteBox().query()
            .order(RouteEntityInfo.type)
            .order(RouteEntityInfo.nameNumeric).order(RouteEntityInfo.name);
        if (routeList != null) {
            long[] ids = new long[routeList.size()];
            for (int i = 0; i < ids.length; i++)
                ids[i] = routeList.get(i);
            builder.in(RouteEntityInfo.__ID_PROPERTY, ids);
        }
        if (types != null && !types.isEmpty())
            builder.in(RouteEntityInfo.type, toIntArray(types));
        return builder.equal(RouteEntityInfo.disabled, false)
            .build().find();
    }

    /**
     * Higher order values come first, then names. Each favourite is filled with its routes in the
     * order its ids were saved.
     */
    public List<FavRoute> getFavRoutes() {
        List<FavRoute> favRoutes = getFavRouteBox().query()
            .orderDesc(FavRouteEntityInfo.order).order(FavRouteEntityInfo.name)
            .build().find();
        for (FavRoute route : favRoutes) {
            route.setRoutesList(sortedRoutes(route.getRouteIds(), null, true));
        }
        return favRoutes;
    }

    /**
     * Looks up by the stopId field, not by the entity id. Returns the first match, or null.
     */
    public FavStop getFavStop(long id) {
        return getFavStopBox().query().equal(FavStopEntityInfo.stopId, id).build().findFirst();
    }

    public List<FavStop> getFavStops() {
        return getFavStopBox().query().orderDesc(FavStopEntityInfo.order)
            .order(FavStopEntityInfo.name).build().find();
    }

    public List<FavStop> getFavStopsByIds(List<Long> ids) {
        long[] idArray = toLongArray(ids);
        return getFavStopBox().query().in(FavStopEntityInfo.stopId, idArray)
            .build().find();
    }
}
