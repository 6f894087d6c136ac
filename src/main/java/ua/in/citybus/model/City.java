package ua.in.citybus.model;

import K3.t_2;

import android.graphics.Color;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.model.RectangularBounds;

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

    @L3.a_2
    @L3.c_2("api_url")
    private String apiUrl;

    private ArrayList<Integer> availabilities;

    @L3.a_2
    private String availability;

    @L3.a_2
    private byte beta;

    private RectangularBounds bounds;

    @L3.a_2
    @L3.c_2("broadcast_message")
    //json format message parsed into a Bundle
    private String broadcastMessage;

    private LatLng center;

    @L3.a_2
    @L3.c_2("color_end")
    private String colorEnd;

    @L3.a_2
    @L3.c_2("color_start")
    private String colorStart;

    @L3.a_2
    private int country;

    @L3.a_2
    @L3.c_2("data_holder")
    private String dataHolder;

    @L3.a_2
    @L3.c_2("db_version")
    private long dbVersion;

    private ArrayList<Long> defaultRoutes;

    @L3.a_2
    private byte display = 1;

    @L3.a_2
    private long id;

    @L3.a_2
    private float lat;

    @L3.a_2
    @L3.c_2("likes_interval")
    private int likesInterval;

    @L3.a_2
    private float lng;

    @L3.a_2
    private String logo;

    @L3.a_2
    private String name;

    @L3.a_2
    private int quality;

    @L3.a_2
    private int radius;

    @L3.a_2
    private String region;

    @L3.a_2
    private String routes;

    @L3.a_2
    private String url;

    @L3.a_2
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

    public String getRegion() {
        return region;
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

    /**
     * True only when the local data version reaches the entity's own dbVersion and the remote
     * minor version, and the stored major version reaches the remote major version; any one
     * lagging means a reload is needed.
     */
    public boolean isUpToDate() {
        long versionLocal = AppPreferences.getDbVersion(id);
        return versionLocal >= dbVersion &&
                versionLocal >= RemoteConfig.getDbVersionFor(id, true) &&
                AppPreferences.getDbMajorVersion(id) >= RemoteConfig.getDbVersionFor(id, false);
    }

    /**
     * Checks only the entity's own dbVersion and ignores remote config, so it can be true while
     * isUpToDate is false.
     */
    public boolean isDbVersionCurrent() {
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

    /**
     * Parsed once from the comma list and cached, so later changes to availability are not seen;
     * an empty or non-numeric item throws NumberFormatException.
     */
    public ArrayList<Integer> getAvailabilities() {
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

    /**
     * Cached square around the center: the corners are radius times 1.4142 (about the square root
     * of 2) away at 45 and 225 degrees, so each side lies about radius from the center.
     */
    public RectangularBounds getBounds() {
        if (bounds == null) {
            LatLng northeast = S3.g_2.d(getCenter(), radius * 1.4142, 45);
            LatLng southwest = S3.g_2.d(getCenter(), radius * 1.4142, 225);
            bounds = RectangularBounds.newInstance(southwest, northeast);
        }
        return bounds;
    }

    public String getBroadcastMessage() {
        return broadcastMessage;
    }

    /**
     * Returns null for an empty message or unparsable JSON; a null message throws
     * NullPointerException.
     */
    public Bundle parseBroadcastMessage() {
        if (broadcastMessage.length() == 0) return null;
        K3.f_2 gson = new K3.g_2().d(new BundleAdapter()).b();
        try {
            return gson.i(broadcastMessage, Bundle.class);
        } catch (t_2 e) {
            return null;
        }
    }

    /**
     * Built once from lat and lng, so later coordinate changes are not reflected.
     */
    public LatLng getCenter() {
        if (center == null) center = new LatLng(lat, lng);
        return center;
    }

    public String getColorEnd() {
        return colorEnd;
    }

    /**
     * An empty colorEnd falls back to the default; a non-empty invalid value makes
     * Color.parseColor throw IllegalArgumentException.
     */
    public int getEndColor() {
        return Color.parseColor(colorEnd.length() > 0 ? colorEnd : "#FFC107");
    }

    public String getColorStart() {
        return colorStart;
    }

    /**
     * Same fallback rule as getEndColor, with its own default color.
     */
    public int getStartColor() {
        return Color.parseColor(colorStart.length() > 0 ? colorStart : "#CDDC39");
    }

    public int getCountry() {
        return country;
    }

    /**
     * Unknown country numbers map to an empty code.
     */
    public String getCountryCode() {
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

    /**
     * Cached on first call from the comma-separated routes string; entries must be plain numbers
     * with no spaces.
     */
    public ArrayList<Long> getDefaultRoutes() {
        if (defaultRoutes == null) {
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
        return String.format(Locale.US, "%d %s [%s]", id, name, url);
    }

    public float getLat() {
        return lat;
    }

    public int getLikesInterval() {
        return likesInterval;
    }

    /**
     * The long literal keeps the product in long arithmetic, so large day counts do not overflow
     * int; 7 days gives 604800000.
     */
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

    /**
     * The format string from RemoteConfig takes the id first and the logo name second.
     */
    public String getLogoPath() {
        return String.format(RemoteConfig.getLogoUrlFormat(), id, logo);
    }
}
