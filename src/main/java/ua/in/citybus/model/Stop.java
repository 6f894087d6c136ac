/*
 * Holds one transit stop as an ObjectBox entity whose @Expose fields map to JSON through Gson,
 * with tracker_id renamed, and which can also be written to a Parcel. The routes field is a
 * comma-separated string that getRouteIds parses once into cached ids, and the position is built
 * lazily from lat and lng. The parcel carries both caches along with distance and favourite, which
 * are set from outside.
 */
package ua.in.citybus.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.maps.android.SphericalUtil;

import io.objectbox.annotation.Entity;

import java.util.ArrayList;
import java.util.List;

@Entity
public class Stop implements Parcelable {
    private static final String SPLITTER = ",";

    @Expose
    private long id;

    @Expose
    @SerializedName("tracker_id")
    private String trackerId = "";

    @Expose
    private String name;

    @Expose
    private String alt = "";

    @Expose
    private float lat;

    @Expose
    private float lng;


    @Expose
    private String routes;

    /**
     * -1 means no bearing; hasBearing accepts only 0 to 359.
     */
    @Expose
    private int dir = -1;


    private LatLng position;
    /**
     * Parsed from routes on the first getRouteIds call and cached after that.
     */
    private List<Long> routeIDs;
    /**
     * Set from outside through setDistance; nothing here computes it.
     */
    private double distance;
    private boolean favourite;


    public Stop() {

    }

    public String getAlt() {
        return alt;
    }

    public int getDir() {
        return dir;
    }

    public double getDistance() {
        return distance;
    }

    public double distanceTo(Stop stop) {
        return SphericalUtil.computeDistanceBetween(getPosition(), stop.getPosition());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public long getId() {
        return id;
    }

    public float getLat() {
        return lat;
    }

    public float getLng() {
        return lng;
    }

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        if (position == null) {
            position = new LatLng(lat, lng);
        }
        return position;
    }

    public List<Long> getRouteIds() {
        if (routeIDs == null) {
            // TextUtils.split gives an empty array for an empty string, so the list comes out
            // empty; a non-numeric entry makes Long.valueOf throw NumberFormatException.
            String[] split = TextUtils.split(routes, SPLITTER);
            routeIDs = new ArrayList<>(split.length);
            for (String str : split) {
                routeIDs.add(Long.valueOf(str));
            }
        }
        return routeIDs;
    }

    public String getRoutes() {
        return routes;
    }

    public String getTrackerId() {
        return trackerId;
    }

    public boolean hasBearing() {
        return dir >= 0 && dir < 360;
    }

    public boolean isFavourite() {
        return favourite;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public void setFavourite(boolean favourite) {
        this.favourite = favourite;
    }

    public void setId(long id) {
        this.id = id;
    }


    @Override
    public String toString() {
        return name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the Stop(Parcel) constructor exactly, because the parcel
        // holds no field names.
        dest.writeLong(this.id);
        dest.writeString(this.trackerId);
        dest.writeString(this.name);
        dest.writeString(this.alt);
        dest.writeFloat(this.lat);
        dest.writeFloat(this.lng);

        dest.writeString(this.routes);
        dest.writeInt(this.dir);

        dest.writeParcelable(this.position, flags);
        dest.writeList(this.routeIDs);

        dest.writeDouble(this.distance);
        // The boolean travels as one byte and is read back as nonzero.
        dest.writeByte(favourite ? (byte) 1 : (byte) 0);
    }

    protected Stop(Parcel in) {
        this.id = in.readLong();
        this.trackerId = in.readString();
        this.name = in.readString();
        this.alt = in.readString();

        this.lat = in.readFloat();
        this.lng = in.readFloat();
        this.routes = in.readString();
        this.dir = in.readInt();
        this.position = in.readParcelable(LatLng.class.getClassLoader());
        this.routeIDs = new ArrayList<>();
        in.readList(this.routeIDs, Long.class.getClassLoader());
        // A list not yet parsed when written arrives empty; it is parsed again from routes.
        if (this.routeIDs.isEmpty()) this.routeIDs = null;
        this.distance = in.readDouble();
        this.favourite = in.readByte() != 0;
    }

    /**
     * Required by Parcelable to rebuild single stops and arrays of stops from a parcel.
     */
    public static final Creator<Stop> CREATOR = new Creator<Stop>() {
        @Override
        public Stop createFromParcel(Parcel source) {
            return new Stop(source);
        }

        @Override
        public Stop[] newArray(int size) {
            return new Stop[size];
        }
    };
}
