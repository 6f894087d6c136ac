/*
 * Holds one vehicle report that Gson fills from short JSON keys, and it can be passed through an
 * Android Parcel. Two values are derived lazily and cached: position from lat and lng, and timeMs
 * from the seconds field time. writeToParcel and the Parcel constructor must read and write the
 * fields in the same order, including these cached values.
 */
package ua.in.citybus.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

import java.util.Locale;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Expose;

public class Vehicle implements Parcelable {

    /**
     * Has no SerializedName, so Gson reads it from the key "id".
     */
    @Expose
    private long id;
    @Expose
    @SerializedName(value = "sn")
    private String plates;
    @Expose
    @SerializedName(value = "lt")
    private double lat;
    @Expose
    @SerializedName(value = "ln")
    private double lng;
    /**
     * Gson uses the no-argument constructor, so -1 stays when the key is missing.
     */
    @Expose
    @SerializedName(value = "s")
    private int speed = -1;
    @Expose
    @SerializedName(value = "c")
    private int heading;
    @Expose
    @SerializedName(value = "dir")
    private int direction = 0;
    /**
     * Stays -1 when absent. isTracked treats any value of 0 or more as tracked.
     */
    @Expose
    @SerializedName(value = "alt")
    private int alt = -1;
    @Expose
    @SerializedName(value = "lf")
    private boolean lowFloor;
    @Expose
    @SerializedName(value = "ac")
    private boolean conditioner;
    @Expose
    @SerializedName(value = "art")
    private boolean articulated;
    @Expose
    @SerializedName(value = "d")
    private long time;
    /**
     * -1 means not set yet. getTimeMs then derives it from time in seconds.
     */
    @Expose
    @SerializedName(value = "t")
    private long timeMs = -1;
    @Expose
    @SerializedName(value = "r")
    private String routeName = "";
    @Expose
    @SerializedName(value = "hs")
    private String headsign;
    @Expose
    @SerializedName(value = "td")
    private int delay;
    @Expose
    @SerializedName(value = "f")
    private int frozeTime;
    @Expose
    @SerializedName(value = "m")
    private String model;
    @Expose
    @SerializedName(value = "g")
    private String schedule;
    @Expose
    @SerializedName(value = "rid")
    private long routeID;

    /**
     * Not exposed to Gson. It is built on the first getLatLng call and also carried through the
     * parcel.
     */
    private LatLng position;

    public Vehicle() {
    }

    public int getAltitude() {
        return alt;
    }

    public int getDelay() {
        return delay;
    }

    public int getDirection() {
        return direction;
    }

    public int getFrozeTime() {
        return frozeTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getHeading() {
        return heading;
    }

    public String getHeadsign() {
        return headsign;
    }

    public long getId() {
        return id;
    }

    public String getModel() {
        return model;
    }

    public String getPlates() {
        return plates;
    }

    /**
     * Cached after the first call, so every caller gets the same LatLng instance.
     */
    public LatLng getLatLng() {
        if (position == null)
            position = new LatLng(lat, lng);
        return position;
    }

    public long getRouteId() {
        return routeID;
    }

    public String getSchedule() {
        return schedule;
    }

    public int getSpeed() {
        return speed;
    }

    /**
     * Example: time 120 with no "t" key gives 120000. A value from JSON, a parcel or setTimeMs is
     * returned as is.
     */
    public long getTimeMs() {
        if (timeMs == -1)
            timeMs = time * 1000;
        return timeMs;
    }

    public boolean hasAirConditioner() {
        return conditioner;
    }

    /**
     * True when the altitude is 0 or more, or when frozeTime is above 300.
     */
    public boolean isTracked() {
        return alt >= 0 || frozeTime > 300;
    }

    public boolean isArticulated() {
        return articulated;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "route:%s, lat:%f, lng:%f, speed:%d, heading:%d, time:%d, plates:%s", routeName, lat, lng, speed, heading, time, plates);
    }

    /**
     * A heading of exactly 0 counts as having no heading.
     */
    public boolean hasHeading() {
        return heading != 0;
    }

    public boolean isLowFloor() {
        return lowFloor;
    }

    /**
     * Booleans take one byte each. The order must match the Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {

        out.writeLong(id);
        out.writeString(plates);
        out.writeDouble(lat);
        out.writeDouble(lng);
        out.writeInt(speed);
        out.writeInt(heading);
        out.writeInt(direction);
        out.writeInt(alt);
        out.writeByte(lowFloor ? (byte)1 : 0);
        out.writeByte(conditioner ? (byte)1 : 0);
        out.writeByte(articulated ? (byte)1 : 0);
        out.writeLong(time);
        out.writeLong(timeMs);
        out.writeString(routeName);
        out.writeString(headsign);
        out.writeInt(frozeTime);
        out.writeString(model);
        out.writeInt(delay);
        out.writeString(schedule);
        out.writeLong(routeID);
        out.writeParcelable(position, flags);
    }

    /**
     * Reads in exactly the order writeToParcel writes; a shift here would mix up every later
     * field.
     */
    protected Vehicle(Parcel in) {

        id = in.readLong();
        plates = in.readString();
        lat = in.readDouble();
        lng = in.readDouble();
        speed = in.readInt();
        heading = in.readInt();
        direction = in.readInt();
        alt = in.readInt();
        lowFloor = in.readByte() == (byte)1;
        conditioner = in.readByte() == (byte)1;
        articulated = in.readByte() == (byte)1;
        time = in.readLong();
        timeMs = in.readLong();
        routeName = in.readString();
        headsign = in.readString();
        frozeTime = in.readInt();
        model = in.readString();
        delay = in.readInt();
        schedule = in.readString();
        routeID = in.readLong();
        position = in.readParcelable(LatLng.class.getClassLoader());
    }

    /**
     * Android requires this static CREATOR to rebuild Vehicle objects and arrays from a Parcel.
     */
    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };

    public void setTimeMs(long timeMs) {
        this.timeMs = timeMs;
    }
}
