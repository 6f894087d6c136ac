/*
 * Holds one city's settings as read from JSON and stored with ObjectBox, and works out other
 * values from them on demand. Fields marked @Expose carry the raw data. availabilities, bounds,
 * center and defaultRoutes are caches built on first use from those fields and never rebuilt, so
 * they keep their first value. Version checks compare the id-keyed numbers in AppPreferences with
 * dbVersion and with RemoteConfig. Colors, bounds and the logo path are computed from the stored
 * strings and numbers.
 */
package ua.in.citybus.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import android.graphics.Color;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.RectangularBounds;
import com.google.maps.android.SphericalUtil;

import app.util.AppPreferences;
import app.util.BundleAdapter;
import app.util.RemoteConfig;

import io.objectbox.annotation.Entity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Class representing a city
 */

@Entity
public class City {

    @Expose
    @SerializedName("api_url")
    private String apiUrl;

    private ArrayList<Integer> availabilities;

    @Expose
    private String availability;

    @Expose
    private byte beta;

    private RectangularBounds bounds;

    @Expose
    @SerializedName("broadcast_message")
    //json format message parsed into a Bundle
    private String broadcastMessage;

    private LatLng center;

    @Expose
    @SerializedName("color_end")
    private String colorEnd;

    @Expose
    @SerializedName("color_start")
    private String colorStart;

    @Expose
    private int country;

    @Expose
    @SerializedName("data_holder")
    private String dataHolder;

    @Expose
    @SerializedName("db_version")
    private long dbVersion;

    private ArrayList<Long> defaultRoutes;

    @Expose
    private byte display = 1;

    @Expose
    private long id;

    @Expose
    private float lat;

    @Expose
    @SerializedName("likes_interval")
    private int likesInterval;

    @Expose
    private float lng;

    @Expose
    private String logo;

    @Expose
    private String name;

    @Expose
    private int quality;

    @Expose
    private int radius;

    @Expose
    private String region;

    @Expose
    private String routes;

    @Expose
    private String url;

    @Expose
    private float zoom;

    public String getName() {
        return name;
    }

    public int getQuality() {
        return quality;
    }

    public int getRadius() {
        return radius;
    }

    /**
     * The region is stored as text but used as an index into the region-name array; an empty
     * value counts as 0 (other).
     */
    public int getRegion() {
        // trim removes surrounding spaces, so " 5" gives 5; text that is not a number throws
        // NumberFormatException.
        return region == null || region.isEmpty() ? 0 : Integer.parseInt(region.trim());
    }

    public String getRoutes() {
        return routes;
    }

    public String getUrl() {
        return url;
    }

    public float getZoom() {
        return zoom;
    }

    public boolean isUpToDate() {
        long versionLocal = AppPreferences.getDbVersion(id);
        // The city is up to date only when the local version reaches both dbVersion and the value
        // RemoteConfig gives for this id with true, and the local major version reaches the value
        // it gives with false; if any one of these is behind, the result is false.
        return versionLocal >= dbVersion &&
                versionLocal >= RemoteConfig.getDbVersionFor(id, true) &&
                AppPreferences.getDbMajorVersion(id) >= RemoteConfig.getDbVersionFor(id, false);
    }

    public boolean isDbVersionCurrent() {
        // Compares only against dbVersion, leaving out both RemoteConfig checks that isUpToDate
        // makes.
        return AppPreferences.getDbVersion(id) >= dbVersion;
    }

    public void setDbVersion(long dbVersion) {
        this.dbVersion = dbVersion;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFullUrl() {
        return apiUrl + url + '/';
    }

    public String getApiUrl() {
        return apiUrl;
    }

    public ArrayList<Integer> getAvailabilities() {
        // Parses the comma-separated availability once, e.g. "1,3" gives [1, 3]. Items must be
        // plain integers with no spaces, or Integer.valueOf throws NumberFormatException.
        if (availabilities == null) {
            String[] strings = availability.split(",");
            availabilities = new ArrayList<>(strings.length);
            for (String s : strings) {
                availabilities.add(Integer.valueOf(s));
            }
        }
        return availabilities;
    }

    public String getAvailability() {
        return availability;
    }

    public byte getBeta() {
        return beta;
    }

    public RectangularBounds getBounds() {
        if (bounds == null) {
            // Each corner lies radius times about the square root of two from the center, at
            // headings 45 and 225 degrees. So the rectangle is the square of side 2 * radius that
            // encloses the circle; with radius 1000 m, each corner is 1414.2 m away.
            LatLng northeast = SphericalUtil.computeOffset(getCenter(), radius * 1.4142, 45);
            LatLng southwest = SphericalUtil.computeOffset(getCenter(), radius * 1.4142, 225);
            bounds = RectangularBounds.newInstance(southwest, northeast);
        }
        return bounds;
    }

    public String getBroadcastMessage() {
        return broadcastMessage;
    }

    public Bundle parseBroadcastMessage() {
        // An empty message gives null, and so does JSON that Gson cannot parse; valid JSON is
        // turned into a Bundle by the registered BundleAdapter. The message is expected to be
        // non-null.
        if (broadcastMessage.length() == 0) return null;
        Gson gson = new GsonBuilder().registerTypeAdapter(Bundle.class, new BundleAdapter()).create();
        try {
            return gson.fromJson(broadcastMessage, Bundle.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public LatLng getCenter() {
        if (center == null) center = new LatLng(lat, lng);
        return center;
    }

    public String getColorEnd() {
        return colorEnd;
    }

    public int getEndColor() {
        // An empty colorEnd falls back to a fixed color. Any other text must be in a form
        // Color.parseColor accepts, or it throws IllegalArgumentException.
        return Color.parseColor(colorEnd.length() > 0 ? colorEnd : "#FFC107");
    }

    public String getColorStart() {
        return colorStart;
    }

    public int getStartColor() {
        // Uses the same fallback rule as getEndColor, with its own fixed default.
        return Color.parseColor(colorStart.length() > 0 ? colorStart : "#CDDC39");
    }

    public int getCountry() {
        return country;
    }

    public String getCountryCode() {
        // Maps the numeric country to a two-letter code; any value other than 1, 2 or 3 gives an
        // empty string.
        switch (country) {
            case 1:
                return "UA";
            case 2:
                return "PL";
            case 3:
                return "MD";
            default:
                return "";
        }
    }

    public String getDataHolder() {
        return dataHolder;
    }

    public long getDbVersion() {
        return dbVersion;
    }

    public ArrayList<Long> getDefaultRoutes() {
        if (defaultRoutes == null) {
            // Parses routes once into ids, e.g. "4,12" gives [4, 12]. The format rules are the
            // same as in getAvailabilities, using Long.valueOf.
            String[] strings = routes.split(",");
            defaultRoutes = new ArrayList<>(strings.length);
            for (String s : strings) {
                defaultRoutes.add(Long.valueOf(s));
            }
        }
        return defaultRoutes;
    }

    public byte getDisplay() {
        return display;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        // Locale.US keeps the id digits the same whatever the device locale.
        return String.format(Locale.US, "%d %s [%s]", id, name, url);
    }

    public float getLat() {
        return lat;
    }

    public int getLikesInterval() {
        return likesInterval;
    }

    public long getLikesIntervalMillis() {
        // days to milliseconds
        return likesInterval * 86400000L;
    }

    public float getLng() {
        return lng;
    }

    public String getLogo() {
        return logo;
    }

    public String getLogoPath() {
        // The format string from RemoteConfig receives the id first and the logo second.
        return String.format(RemoteConfig.getLogoUrlFormat(), id, logo);
    }
}
