/*
 * Wraps one SharedPreferences instance in static getters and setters for map, marker, search,
 * theme, update and database settings, and each read supplies its own default when the key is
 * absent. Many keys are scoped to a city by prefixing them with "city_" and a city id, so cityKey
 * and currentCityKey decide which city's camera, selected routes, route colors, database versions,
 * broadcasts and like-dialog time are touched. initialize must run before the methods that touch
 * prefs, because they use the static field without a null check; getPreferences and getAppLanguage
 * are the ones that cope with it being unset. On a run with no city stored, initialize selects a
 * city, moves legacy global keys into that city's keys and writes missing defaults.
 */
package app.util;

import res.ArrayIds;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.net.ConnectivityManagerCompat;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.City;
import ua.in.citybus.model.IdGenerator;

public abstract class AppPreferences {
    /**
     * Shared by every method that reads or writes settings; assigned by initialize, or lazily by
     * getPreferences while still null.
     */
    private static SharedPreferences prefs;

    public static boolean isMapTrafficEnabled() {
        return prefs.getBoolean("map_traffic_enabled", false);
    }

    /**
     * Compares the camera target with the selected city's center, or with fixed fallback
     * coordinates when no city is selected, and writes target, zoom and bearing under the current
     * city's keys in one apply. A position outside the tolerance is dropped without notice, so the
     * previously stored camera stays; the double coordinates are narrowed to float.
     */
    public static void saveMapCamera(CameraPosition cameraPosition) {
        City city = CityBusApplication.getSelectedCity();
        boolean hasCity = city != null;
        float defaultLat = hasCity ? city.getLat() : 50.450f;
        float defaultLng = hasCity ? city.getLng() : 30.523f;

        // Only positions near the current city's center are stored
        if (UiUtils.isWithinTolerance(cameraPosition.target.latitude, defaultLat, 2) &&
                UiUtils.isWithinTolerance(cameraPosition.target.longitude, defaultLng, 2)) {
            prefs.edit()
                    .putFloat(currentCityKey(KEY_MAP_CAMERA_LAT), (float) cameraPosition.target.latitude)
                    .putFloat(currentCityKey(KEY_MAP_CAMERA_LNG), (float) cameraPosition.target.longitude)
                    .putFloat(currentCityKey(KEY_MAP_CAMERA_ZOOM), cameraPosition.zoom)
                    .putFloat(currentCityKey(KEY_MAP_CAMERA_BEARING), cameraPosition.bearing)
                    .apply();
        }
    }

    /**
     * Stored as a string and parsed, with 1 when absent; a value that is not an integer makes
     * Integer.parseInt throw NumberFormatException. getMarkerColoringScheme,
     * getAnimationFramerate, getTimeFilterThresholdMs, getDbUpdateMethod and getDrawMode follow
     * the same pattern.
     */
    public static int getMapType() {
        String mapType = prefs.getString("map_type", null);
        return mapType == null ? 1 : Integer.parseInt(mapType);
    }

    public static void setMapPoiEnabled(boolean value) {
        prefs.edit().putBoolean("map_poi_enabled", value).apply();
    }

    public static int getMarkerColoringScheme() {
        String scheme = prefs.getString("marker_coloring_scheme", null);
        return scheme == null ? 0 : Integer.parseInt(scheme);
    }

    public static void setMapRotationEnabled(boolean value) {
        prefs.edit().putBoolean("map_rotation_enabled", value).apply();
    }

    public static boolean isMarkerPointerEnabled() {
        return prefs.getBoolean("marker_pointer_enabled", true);
    }

    public static void setMapScaleEnabled(boolean value) {
        prefs.edit().putBoolean("map_scale_enabled", value).apply();
    }

    public static float getMarkerRingWidth() {
        return prefs.getFloat("marker_ring_width", 2.5f);
    }

    public static void setMapTrafficEnabled(boolean value) {
        prefs.edit().putBoolean("map_traffic_enabled", value).apply();
    }

    public static int getMarkerSize() {
        return prefs.getInt("marker_size", 28);
    }

    /**
     * Written as a string to match how getMapType parses it back.
     */
    public static void setMapType(int type) {
        prefs.edit().putString("map_type", String.valueOf(type)).apply();
    }

    public static float getMarkerSpeedMultiplier() {
        return prefs.getFloat("marker_speed_multiplier", 2.0f);
    }

    /**
     * Edits the cached map from loadPermanentRouteColors in place, so getPermanentRouteColor sees
     * the change at once, then serializes the whole map with Gson under the current city's key. A
     * negative index removes the route's entry, which makes getPermanentRouteColor return -1
     * again.
     */
    public static void setPermanentRouteColor(long routeId, int colorIndex) {
        HashMap<Long, Integer> colors = loadPermanentRouteColors();
        if (colorIndex >= 0) {
            colors.put(routeId, colorIndex);
        } else {
            colors.remove(routeId);
        }

        String jsonColors = CityBusApplication.getGson().toJson(colors);
        prefs.edit().putString(currentCityKey(KEY_PERMANENT_ROUTE_COLORS), jsonColors).apply();
    }

    public static int getMarkerZeroSpeedAngle() {
        return prefs.getInt("marker_zero_speed_angle", 5);
    }

    /**
     * With no positive city id stored, city 8 is selected before migrating, because
     * migrateLegacyPreferences writes through currentCityKey and apply updates the in-memory
     * values immediately, so the legacy values land under that city's keys.
     */
    public static void initialize(SharedPreferences sharedPreferences) {
        prefs = sharedPreferences;
        if (!hasCitySelected()) {
            setCityId(8);
            migrateLegacyPreferences();
        }

        // Missing defaults are collected in one editor and applied only if at least one was added,
        // so an install that already has all three keys writes nothing.
        boolean changed = false;
        SharedPreferences.Editor edit = sharedPreferences.edit();
        if (!sharedPreferences.contains("app_style")) {
            edit.putString("app_style", "1");
            changed = true;
        }

        if (!sharedPreferences.contains("smooth_animation_enabled")) {
            // Smooth animation defaults on only when UiUtils.getDensity reports 2 or more.
            edit.putBoolean("smooth_animation_enabled", UiUtils.getDensity(null) >= 2.f);
            changed = true;
        }

        // Fresh installs skip the "what's new" screen, existing users still see it
        if (!sharedPreferences.contains("whats_new_version")) {
            edit.putInt("whats_new_version",
                    !sharedPreferences.contains("tutorial") ? 3800 : 0);
            changed = true;
        }

        if (changed) edit.apply();
    }

    public static boolean isMultiplePathsEnabled() {
        return prefs.getBoolean("multiple_paths_enabled", true);
    }

    /**
     * Stored as a comma-joined string, e.g. [3, 7, 12] becomes "3,7,12", which getSelectedRouteIds
     * splits back.
     */
    public static void setSelectedRouteIds(List<Long> routeIds) {
        prefs.edit().putString(currentCityKey(KEY_SELECTED_ROUTE_IDS), TextUtils.join(",", routeIds)).apply();
    }

    public static boolean isPathsAutoShow() {
        return prefs.getBoolean("paths_auto_show", false);
    }

    /**
     * All four search settings go into one editor and one apply, so they are saved together.
     */
    public static void setSearchParams(Set<String> types, int radiusValue, int historySize, boolean trueLocationStartPoint) {
        prefs.edit()
                .putStringSet("search_vehicle_types", types)
                .putInt("search_radius_value", radiusValue)
                .putInt("search_history_size", historySize)
                .putBoolean("search_my_location_as_start_point", trueLocationStartPoint)
                .apply();
    }

    /**
     * Looks up the current cached map and returns -1 when the route has no stored index.
     */
    public static int getPermanentRouteColor(long routeId) {
        Integer color = loadPermanentRouteColors().get(routeId);
        return color == null ? -1 : color;
    }

    /**
     * Same comma-joined format that getSearchTimestamps parses.
     */
    public static void setSearchTimestamps(List<Long> timestamps) {
        prefs.edit().putString("search_timestamps", TextUtils.join(",", timestamps)).apply();
    }

    /**
     * Colors of the city that was current when the map was first loaded; saveCity sets it back to
     * null so the next read loads the new city's entry.
     */
    private static HashMap<Long, Integer> routeColorsCache;

    /**
     * Parses the current city's JSON once and reuses the map afterwards. An absent key parses the
     * "{}" default into an empty map; a parse exception is swallowed, and the finally block
     * replaces any null result with an empty map, so callers always get a non-null map.
     */
    private static HashMap<Long, Integer> loadPermanentRouteColors() {
        if (routeColorsCache == null) {
            try {
                routeColorsCache = CityBusApplication.getGson().fromJson(
                        prefs.getString(currentCityKey(KEY_PERMANENT_ROUTE_COLORS), "{}"),
                        new com.google.gson.reflect.TypeToken<HashMap<Long, Integer>>() {
                        }.getType()
                );
            } catch (Exception ex) {
                // ignore
            } finally {
                if (routeColorsCache == null) {
                    routeColorsCache = new HashMap<>();
                }
            }
        }

        return routeColorsCache;
    }

    public static void setStopsSmartFilter(int filter) {
        prefs.edit().putInt("stops_smart_filter", filter).apply();
    }

    public static int getKeyPolylineWidth() {
        // The default scales 4 by display density and truncates, e.g. density 2.75 gives 11.
        return prefs.getInt("key_polyline_width", (int) (UiUtils.getDensity(null) * 4.0f));
    }

    public static void setStopsSmartFilterEnabled(boolean value) {
        prefs.edit().putBoolean("stops_smart_filter_enabled", value).apply();
    }

    public static boolean isQuickFiltersEnabled() {
        return prefs.getBoolean("quick_filters_enabled", false);
    }

    public static void setStopsSmartHintEnabled(boolean value) {
        prefs.edit().putBoolean("stops_smart_hint_enabled", value).apply();
    }

    @NonNull
    public static ArrayList<Long> getSelectedRouteIds() {
        // Without a stored value the ids 1 to 20 are selected. An empty stored string splits into
        // no parts and yields an empty list, and every part must parse as a long.
        String ids = prefs.getString(currentCityKey(KEY_SELECTED_ROUTE_IDS),
                "1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20");
        String[] strings = TextUtils.split(ids, ",");
        ArrayList<Long> idsList = new ArrayList<>(strings.length);
        for (String s : strings) {
            idsList.add(Long.valueOf(s));
        }
        return idsList;
    }

    public static void setStopsSmartStandardPaletteEnabled(boolean value) {
        prefs.edit().putBoolean("stops_smart_standard_palette_enabled", value).apply();
    }

    public static int getSearchHistorySize() {
        return prefs.getInt("search_history_size", 20);
    }

    public static void setTutorialShown(boolean value) {
        prefs.edit().putBoolean("tutorial", value).apply();
    }

    public static boolean isSearchMyLocationAsStartPoint() {
        return prefs.getBoolean("search_my_location_as_start_point", true);
    }

    public static void setUserName(String name) {
        prefs.edit().putString("user_name", name).apply();
    }

    public static int getSearchRadiusValue() {
        return prefs.getInt("search_radius_value", 250);
    }

    public static void setToken(String token) {
        prefs.edit().putString("token", token).apply();
    }

    public static ArrayList<Long> getSearchTimestamps() {
        // Keeps only timestamps newer than 24 hours before now (24 * 3600000 = 86400000 ms), so
        // older searches drop out each time the list is read; an empty stored string gives an
        // empty list.
        String[] timestamps = TextUtils.split(prefs.getString("search_timestamps", ""), ",");
        ArrayList<Long> outList = new ArrayList<>(timestamps.length);
        for (String timestamp : timestamps) {
            long ts = Long.parseLong(timestamp);
            if (ts > System.currentTimeMillis() - 24 * 3600000) {
                outList.add(ts);
            }
        }

        return outList;
    }

    public static boolean isAppUpdateDue() {
        // 604800000 ms is seven days; with no recorded check the stored 0 makes an update due at
        // once.
        return prefs.getLong("app_update_last_checked", 0) + 604800000 < System.currentTimeMillis();
    }

    public static Set<String> getSearchVehicleTypes() {
        // The default is every entry of the vehicle_types string array, used only when no set is
        // stored.
        String[] defaultTypes = CityBusApplication.getInstance().getResources().getStringArray(ArrayIds.vehicle_types);
        return prefs.getStringSet("search_vehicle_types", new HashSet<>(Arrays.asList(defaultTypes)));
    }

    public static boolean isCitiesUpdateDue() {
        // 86400000 ms is one day; the 0 read when never checked makes this due immediately.
        return prefs.getLong("cities_last_checked", 0) + 86400000L < System.currentTimeMillis();
    }

    public static boolean isShowAllStops() {
        return prefs.getBoolean("show_all_stops", true);
    }

    /**
     * An id of 0 is never due. An id different from the last one shown for that city is due at
     * once; the same id becomes due again only after broadcastTtl seconds have passed since
     * saveBroadcastShown, e.g. a TTL of 3600 waits one hour. Multiplying by 1000L keeps the
     * product in long arithmetic.
     */
    public static boolean isBroadcastDue(int broadcastId, int broadcastTtl, long cityId) {
        if (broadcastId == 0) {
            return false;
        } else if (broadcastId == prefs.getInt(cityKey("_broadcast_last_id", cityId), 0)) {
            return prefs.getLong(cityKey("_broadcast_shown_at", cityId), 0) +
                    broadcastTtl * 1000L < System.currentTimeMillis();
        }

        return true;
    }

    public static boolean isShowStops() {
        return prefs.getBoolean("show_stops", true);
    }

    /**
     * An interval of 0 turns the dialog off. The first call for a city only stores the current
     * time and returns false, so the dialog can appear no sooner than one full interval later;
     * after that it is due once the interval has passed since the stored time.
     */
    public static boolean isLikeDialogDue(long globalInterval) {
        if (globalInterval == 0) {
            return false;
        }

        long nextAt = prefs.getLong(currentCityKey(KEY_LIKE_DIALOG_SHOWN_AT), 0);
        if (nextAt == 0) {
            setLikeDialogShownAt(System.currentTimeMillis());
            return false;
        }

        return nextAt + globalInterval < System.currentTimeMillis();
    }

    public static boolean isShowStopsHeading() {
        return prefs.getBoolean("show_stops_heading", true);
    }

    /**
     * Stores the value only when it is higher than the stored one and reports whether it did; with
     * 3800 written by initialize on a fresh install, any value up to 3800 returns false.
     */
    public static boolean markWhatsNewVersionSeen(int value) {
        if (value > prefs.getInt(KEY_WHATS_NEW_VERSION, 0)) {
            prefs.edit().putInt(KEY_WHATS_NEW_VERSION, value).apply();
            return true;
        }

        return false;
    }

    public static boolean isShowVehiclesCount() {
        return prefs.getBoolean("show_vehicles_count", true);
    }

    /**
     * Flips the stored flag, which counts as off when absent, and returns the new value.
     */
    public static boolean toggleQuickFilters() {
        boolean newValue = !prefs.getBoolean("quick_filters_enabled", false);
        prefs.edit().putBoolean("quick_filters_enabled", newValue).apply();
        return newValue;
    }

    public static int getStopsSmartFilter() {
        return prefs.getInt("stops_smart_filter", 20479);
    }

    public static boolean isStopsSmartHintEnabled() {
        return prefs.getBoolean("stops_smart_hint_enabled", true);
    }

    /**
     * True only when smart view is on and the zoom reaches the clamped threshold, 16 by default.
     */
    public static boolean isAboveTrackingThreshold(float zoom) {
        return isSmartViewEnabled() && zoom >= getTrackingZoomThreshold();
    }

    private static boolean isSmartViewEnabled() {
        return prefs.getBoolean("smart_view_enabled", true);
    }

    /**
     * The result follows the stored city id, so the same suffix names a different key after the
     * city changes.
     */
    public static String currentCityKey(String key) {
        return cityKey(key, getCityId());
    }

    /**
     * Suffixes for per-city keys; each starts with an underscore so cityKey builds names such as
     * "city_8_map_camera_lat".
     */
    private static final String KEY_LIKE_DIALOG_SHOWN_AT = "_like_dialog_shown_at";
    private static final String KEY_MAP_CAMERA_LAT = "_map_camera_lat";
    private static final String KEY_MAP_CAMERA_LNG = "_map_camera_lng";
    private static final String KEY_MAP_CAMERA_ZOOM = "_map_camera_zoom";
    private static final String KEY_MAP_CAMERA_BEARING = "_map_camera_bearing";
    private static final String KEY_SELECTED_ROUTE_IDS = "_routes_ids_selected";
    private static final String KEY_PERMANENT_ROUTE_COLORS = "_permanent_route_colors";

    public static boolean isSmoothAnimationEnabled() {
        return prefs.getBoolean("smooth_animation_enabled", true);
    }

    /**
     * Concatenates without a separator and relies on the suffix to supply one:
     * cityKey("_db_current_version", 42) gives "city_42_db_current_version".
     */
    public static String cityKey(String key, long cityId) {
        return "city_" + cityId + key;
    }

    public static int getStopSize() {
        // Returns one less than the stored value, so the default 14 yields 13.
        return prefs.getInt("stop_size", 14) - 1;
    }

    public static int getAnimationFramerate() {
        String framerate = prefs.getString("animation_framerate", null);
        return framerate == null ? 1 : Integer.parseInt(framerate);
    }

    static long withCheckDigits(long id, String key) {
        return new IdGenerator(key).generateId(id);
    }

    public static String getAppLanguage() {
        // Tolerates a null prefs field and answers "default", so it can be called before
        // initialize or getPreferences.
        return prefs == null ? "default" : prefs.getString("app_language", "default");
    }

    public static int getTimeFilterThresholdMs() {
        String threshold = prefs.getString("time_filter_threshold_ms", null);
        // The default is 5 * 60 * 1000 = 300000 ms, five minutes.
        return threshold == null ? 5 * 60 * 1000 : Integer.parseInt(threshold);
    }

    public static int getAppStyle() {
        // Unlike the other string settings this one has a non-null default, "1", the same value
        // initialize writes.
        return Integer.parseInt(prefs.getString("app_style", "1"));
    }

    public static boolean isTutorialShown() {
        return prefs.getBoolean("tutorial", false);
    }

    /**
     * "1" means never night and "2" always night; any other value follows the system theme on
     * Android 10 and later, and the battery-saver setting on older versions.
     */
    public static int getAppTheme() {
        switch (prefs.getString("app_theme", "0")) {
            case "1":
                return AppCompatDelegate.MODE_NIGHT_NO;
            case "2":
                return AppCompatDelegate.MODE_NIGHT_YES;
            default:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ? AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
                        : AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY;
        }
    }

    public static String getUserName() {
        return prefs.getString("user_name", "");
    }

    public static long getCitiesVersion() {
        return prefs.getLong("cities_version", 0);
    }

    public static String getToken() {
        return prefs.getString("token", "");
    }

    public static long getCityId() {
        // 0 means no city has been chosen; hasCitySelected counts only positive ids as a
        // selection.
        return prefs.getLong("city_id", 0);
    }

    private static float getTrackingZoomThreshold() {
        float zoom = prefs.getFloat("tracking_zoom_threshold", 16.f);
        // Clamps to 14..21: a stored 12 gives 14, 25 gives 21, and 18 stays 18.
        return zoom < 14.f ? 14.f : (zoom > 21.f ? 21.f : zoom);
    }

    public static long getCurrentDbVersion() {
        return getDbVersion(getCityId());
    }

    public static boolean isZoomToFit() {
        return prefs.getBoolean("zoom_to_fit", false);
    }

    public static long getDbVersion(long cityId) {
        return prefs.getLong(cityKey("_db_current_version", cityId), 0L);
    }

    public static boolean hasCitySelected() {
        return getCityId() > 0;
    }

    public static long getDbMajorVersion(long cityId) {
        return prefs.getLong(cityKey("_db_major_version", cityId), 0L);
    }

    public static boolean isDbUpdateAllowed(Context context) {
        // Method 1 allows updates only when a ConnectivityManager is available and the active
        // network is not metered, method 2 always allows them, and any other value never does;
        // getDbUpdateMethod defaults to 2.
        switch (getDbUpdateMethod()) {
            case 1:
                ConnectivityManager conMgr = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                return conMgr != null && !ConnectivityManagerCompat.isActiveNetworkMetered(conMgr);
            case 2:
                return true;
            default:
                return false;
        }
    }

    public static int getDbUpdateMethod() {
        String method = prefs.getString("db_update_method", null);
        return method == null ? 2 : Integer.parseInt(method);
    }

    public static boolean isFastInitEnabled() {
        return prefs.getBoolean("fast_init_enabled", true);
    }

    private static final String KEY_CITY_ID = "city_id";
    private static final String KEY_DB_CURRENT_VERSION = "_db_current_version";
    private static final String KEY_DB_MAJOR_VERSION = "_db_major_version";
    private static final String KEY_FAST_INIT_ENABLED = "fast_init_enabled";
    private static final String KEY_WHATS_NEW_VERSION = "whats_new_version";

    public static SharedPreferences getPreferences() {
        // Falls back to the application's default SharedPreferences when initialize has not yet
        // run.
        if (prefs == null) {
            prefs = PreferenceManager.getDefaultSharedPreferences(CityBusApplication.getInstance());
        }

        return prefs;
    }

    /**
     * Runs only if the legacy camera latitude key exists. It copies the old global camera,
     * selected routes and like-dialog time into the current city's keys, renames show_buses_count
     * to show_vehicles_count and removes the old keys in the same editor, so all of it is applied
     * together and the check fails on later runs.
     */
    private static void migrateLegacyPreferences() {
        if (prefs.contains("buses_map_camera_lat")) {
            prefs.edit()
                    .putFloat(currentCityKey("_map_camera_lat"),
                            prefs.getFloat("buses_map_camera_lat", 50.450f))
                    .putFloat(currentCityKey("_map_camera_lng"),
                            prefs.getFloat("buses_map_camera_lng", 30.523f))
                    .putFloat(currentCityKey("_map_camera_zoom"),
                            prefs.getFloat("buses_map_camera_zoom", 11f))
                    .putFloat(currentCityKey("_map_camera_bearing"),
                            prefs.getFloat("buses_map_camera_bearing", 0f))
                    .putString(currentCityKey("_routes_ids_selected"),
                            prefs.getString("routes_ids_selected", ""))
                    .putLong(currentCityKey("_like_dialog_shown_at"),
                            prefs.getLong("like_dialog_show_at", 0L))
                    .putBoolean("show_vehicles_count", prefs.getBoolean("show_buses_count", false))
                    .remove("show_buses_count")
                    .remove("buses_map_camera_lat")
                    .remove("buses_map_camera_lng")
                    .remove("buses_map_camera_zoom")
                    .remove("buses_map_camera_bearing")
                    .remove("routes_ids_selected")
                    .remove("like_dialog_show_at")
                    .remove("data_box_version")
                    .remove("db_version")
                    .remove("db_mapping")
                    .remove("broadcast_last_id")
                    .remove("broadcast_show_at")
                    .apply();
        }
    }

    public static int getDrawMode() {
        String drawMode = prefs.getString("draw_mode", null);
        return drawMode == null ? 2 : Integer.parseInt(drawMode);
    }

    /**
     * Pairs with isBroadcastDue by recording which broadcast id was shown for the city and when.
     */
    public static void saveBroadcastShown(int broadcastId, long cityId) {
        prefs.edit()
                .putInt(cityKey("_broadcast_last_id", cityId), broadcastId)
                .putLong(cityKey("_broadcast_shown_at", cityId), System.currentTimeMillis())
                .apply();
    }

    public static boolean isKeepScreenOn() {
        return prefs.getBoolean("keep_screen_on", false);
    }

    public static void setAppUpdateLastChecked(long value) {
        prefs.edit().putLong("app_update_last_checked", value).apply();
    }

    public static int getLatestFavTypeIndex() {
        return prefs.getInt("latest_fav_type_index", 0);
    }

    public static void setCitiesLastChecked(long value) {
        prefs.edit().putLong("cities_last_checked", value).apply();
    }

    public static int getLatestRouteTypeIndex() {
        return prefs.getInt("latest_route_type_index", 0);
    }

    public static void setCitiesVersion(long version) {
        prefs.edit().putLong("cities_version", version).apply();
    }

    public static boolean isMapAutoFocusEnabled() {
        return prefs.getBoolean("map_auto_focus_enabled", false);
    }

    public static void saveCity(City city) {
        long cityId = city.getId();
        // The stored city id is switched on every call, whether or not the city has been chosen
        // before.
        SharedPreferences.Editor editor = prefs.edit().putLong(KEY_CITY_ID, cityId);
        // Camera and selected routes are seeded from the city only the first time it is chosen,
        // detected by the absence of its selected-routes key, so later switches keep what was
        // stored. Bearing is not seeded, so getMapCameraPosition falls back to 0.
        if (!getPreferences().contains(cityKey(KEY_SELECTED_ROUTE_IDS, cityId))) {
            editor
                    .putFloat(cityKey(KEY_MAP_CAMERA_LAT, cityId), city.getLat())
                    .putFloat(cityKey(KEY_MAP_CAMERA_LNG, cityId), city.getLng())
                    .putFloat(cityKey(KEY_MAP_CAMERA_ZOOM, cityId), city.getZoom())
                    .putString(cityKey(KEY_SELECTED_ROUTE_IDS, cityId), city.getRoutes());
        }

        editor.apply();
        // Drops the colors loaded for the previous city so loadPermanentRouteColors reads the new
        // city's key.
        routeColorsCache = null;
    }

    public static boolean isMapAutoRotateEnabled() {
        return prefs.getBoolean("map_auto_rotate_enabled", false);
    }

    public static void setCityId(long cityId) {
        prefs.edit().putLong(KEY_CITY_ID, cityId).apply();
    }

    /**
     * Builds the camera from the current city's stored values, with the selected city's center and
     * zoom, or fixed fallbacks without a city, for missing keys. The stored bearing is kept even
     * when the position is replaced, and a NaN zoom or bearing becomes the default.
     */
    public static CameraPosition getMapCameraPosition() {
        City city = CityBusApplication.getSelectedCity();
        boolean hasCity = city != null;
        float defaultLat = hasCity ? city.getLat() : 50.450f;
        float defaultLng = hasCity ? city.getLng() : 30.523f;
        float defaultZoom = hasCity ? city.getZoom() : 11f;

        float lat = prefs.getFloat(currentCityKey(KEY_MAP_CAMERA_LAT), defaultLat);
        float lng = prefs.getFloat(currentCityKey(KEY_MAP_CAMERA_LNG), defaultLng);

        // A stored camera far from the current city falls back to the city's defaults
        boolean areCamerasEqual = UiUtils.isWithinTolerance(lat, defaultLat, 2) &&
                UiUtils.isWithinTolerance(lng, defaultLng, 2);
        lat = areCamerasEqual ? lat : defaultLat;
        lng = areCamerasEqual ? lng : defaultLng;

        float zoom = areCamerasEqual
                ? prefs.getFloat(currentCityKey(KEY_MAP_CAMERA_ZOOM), defaultZoom)
                : defaultZoom;
        float bearing = prefs.getFloat(currentCityKey(KEY_MAP_CAMERA_BEARING), 0f);

        return CameraPosition.builder().target(new LatLng(lat, lng))
                .zoom(Float.isNaN(zoom) ? defaultZoom : zoom)
                .bearing(Float.isNaN(bearing) ? 0f : bearing)
                .build();
    }

    public static void setDbCurrentVersion(long dbVersion, long cityId) {
        prefs.edit().putLong(cityKey(KEY_DB_CURRENT_VERSION, cityId), dbVersion).apply();
    }

    /**
     * Reads the same "app_theme" string as getAppTheme but returns an index: "1" gives 0, "2"
     * gives 1 and anything else 2.
     */
    public static int getThemeMode() {
        switch (prefs.getString("app_theme", "0")) {
            case "1":
                return 0;
            case "2":
                return 1;
            default:
                return 2;
        }
    }

    /**
     * Sets the major and current versions to the same value, whereas setDbCurrentVersion moves
     * only the current one.
     */
    public static void setDbVersions(long dbVersion, long cityId) {
        prefs.edit()
                .putLong(cityKey(KEY_DB_MAJOR_VERSION, cityId), dbVersion)
                .putLong(cityKey(KEY_DB_CURRENT_VERSION, cityId), dbVersion)
                .apply();
    }

    /**
     * Locale.US forces a dot as the decimal separator; the result looks like
     * "10.00000,20.00000,14.5;90;1;1", giving latitude, longitude and zoom, then bearing, map type
     * and traffic flag. Missing camera keys read as 0.
     */
    public static String getMapCameraSummary() {
        return String.format(Locale.US, "%.5f,%.5f,%.1f;%.0f;%d;%d",
                prefs.getFloat(currentCityKey(KEY_MAP_CAMERA_LAT), 0f),
                prefs.getFloat(currentCityKey(KEY_MAP_CAMERA_LNG), 0f),
                prefs.getFloat(currentCityKey(KEY_MAP_CAMERA_ZOOM), 0f),
                prefs.getFloat(currentCityKey(KEY_MAP_CAMERA_BEARING), 0f),
                getMapType(), isMapTrafficEnabled() ? 1 : 0);
    }

    public static void setFastInitEnabled(boolean value) {
        prefs.edit().putBoolean(KEY_FAST_INIT_ENABLED, value).apply();
    }

    public static boolean isMapPoiEnabled() {
        return prefs.getBoolean("map_poi_enabled", false);
    }

    public static void setLatestFavTypeIndex(int value) {
        prefs.edit().putInt("latest_fav_type_index", value).apply();
    }

    public static boolean isMapRotationEnabled() {
        return prefs.getBoolean("map_rotation_enabled", true);
    }

    public static void setLatestRouteTypeIndex(int value) {
        prefs.edit().putInt("latest_route_type_index", value).apply();
    }

    public static boolean isMapScaleEnabled() {
        return prefs.getBoolean("map_scale_enabled", true);
    }

    public static void setLikeDialogShownAt(long time) {
        prefs.edit().putLong(currentCityKey(KEY_LIKE_DIALOG_SHOWN_AT), time).apply();
    }
}
