/*
 * Reads app settings from the application's FirebaseRemoteConfig instance through one private
 * accessor, each method mapping one or more fixed keys to a typed value, and sends city and screen
 * data to Firebase Analytics. Nothing is cached here, so each call reflects the shared instance's
 * current values. JSON-valued keys are parsed with Gson and give null or 0 when the value is empty
 * or malformed.
 */
package app.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.City;

public abstract class RemoteConfig {

    public static boolean isAdBottomBannerEnabled() {
        return getRemoteConfig().getBoolean("ad_bottom_banner_enabled");
    }

    public static String getFanBannerId() {
        return getRemoteConfig().getString("ad_fan_banner_id");
    }

    public static List<Long> getAdPriorities() {
       FirebaseRemoteConfig data = getRemoteConfig();
       // The four keys come in a fixed order: target, mediation, admob, fan; wrapping
       // Arrays.asList in an ArrayList gives the caller a list it can resize.
       return new ArrayList<>(Arrays.asList(
               data.getLong("ad_priority_target"),
               data.getLong("ad_priority_mediation"),
               data.getLong("ad_priority_admob"),
               data.getLong("ad_priority_fan")));
    }

    public static boolean isCitySelectionEnabled() {
        return getRemoteConfig().getBoolean("city_selection_enabled");
    }

    public static String getApiUrl() {
        // With city selection on, the selected city supplies the URL; otherwise the primary base
        // URL gets the fixed mykolayiv/ path appended.
        return isCitySelectionEnabled() ?
                CityBusApplication.getSelectedCity().getApiUrl() :
                getRemoteConfig().getString("api_url_primary")+"mykolayiv/";
    }

    public static String getApiUrlSecondary() {
        return getRemoteConfig().getString("api_url_secondary");
    }

    public static String getFeedbackUrl() {
        return getRemoteConfig().getString("feedback_url");
    }

    public static String getNewestVersion() {
        return getRemoteConfig().getString("app_newest_version");
    }

    public static long getNewestVersionCode() {
        return getRemoteConfig().getLong("app_newest_version_code");
    }

    public static Bundle getBroadcastMessage() {
        String json = getRemoteConfig().getString("broadcast_message");
        // An empty value means there is no message.
        if (json.length() == 0) return null;

        // BundleAdapter turns the JSON into a Bundle; a syntax error also yields null.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Bundle.class, new BundleAdapter())
                .create();

        try {
            return gson.fromJson(json, Bundle.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static long getDbVersion() {
        return getRemoteConfig().getLong("db_version");
    }

    public static long getContinuousUseThreshold() {
        return getRemoteConfig().getLong("continuous_use_threshold");
    }

    public static long getDbVersionFor(long cityId, boolean generalUpdate) {
        // generalUpdate picks the per-city versions map; otherwise the major-versions map is read.
        String json = getRemoteConfig().getString(generalUpdate ? "db_versions" : "db_major_versions");

        if (json.length() == 0) return 0;

        try {
            Type type = new TypeToken<Map<Long, Long>>(){}.getType();
            // JSON object keys are strings, which Gson converts to Long keys: {"3": 12} with
            // cityId 3 returns 12, while an absent id, a null result or any parse error returns 0.
            Map<Long, Long> versions = CityBusApplication.getGson().fromJson(json, type);
            return versions == null || !versions.containsKey(cityId) ? 0 : versions.get(cityId);
        } catch (Exception e) { return 0; }
    }

    private static FirebaseRemoteConfig getRemoteConfig() {
        return CityBusApplication.getInstance().getRemoteConfig();
    }

    public static boolean isLikeDialogEnabled() {
        // A period of 0 days turns the dialog off.
        return getRemoteConfig().getLong("like_dialog_show_period") != 0;
    }

    public static long getLikeDialogShowPeriod() {
        // Converts days to milliseconds: 7 gives 604,800,000.
        return getRemoteConfig().getLong("like_dialog_show_period") * 24 * 60 * 60 * 1000;
    }

    public static String getLogoUrlFormat() {
        return getRemoteConfig().getString("api_logo_url_format");
    }

    public static long getSearchSuggestsLimit() {
        return getRemoteConfig().getLong("search_suggests_limit");
    }

    public static boolean isSearchSuggestsEnabled() {
        return getRemoteConfig().getBoolean("search_suggests_enabled");
    }

    public static boolean isSubscriptionsEnabled() {
        return getRemoteConfig().getBoolean("subscriptions_enabled");
    }

    public static String[] getSubscriptionsIds() {
        // Ids are split on a semicolon followed by exactly one space, so "a; b" gives two ids but
        // "a;b" gives one.
        return getRemoteConfig().getString("subscriptions_ids").split("; ");
    }

    public static void logCity(City city) {
        // A null city is ignored; otherwise its URL and country code become analytics user
        // properties.
        if (city == null) return;

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(CityBusApplication.getInstance());
        analytics.setUserProperty("city", city.getUrl());
        analytics.setUserProperty("country", city.getCountryCode());
    }

    public static void logScreen(Context context, String screenName) {
        Bundle bundle = new Bundle();
        bundle.putString("item_name", screenName);

        // Each call logs a screen event carrying the name under item_name.
        FirebaseAnalytics.getInstance(context).logEvent("screen", bundle);
    }
}
