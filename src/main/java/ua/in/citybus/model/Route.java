/*
 * Holds one route as read from JSON, stored in ObjectBox and written to a Parcel, and works out
 * its drawing, schedule and text data on demand. The raw points and stop strings are turned lazily
 * into a RoutePath, a RouteSchedule and a polyline, and those caches are then reused. Direction is
 * decided by the midpoint index and by whether either of the two lengths is zero. Resource ids for
 * colors, icons and labels are looked up by names built from the type number. Parcel writing and
 * reading list the same fields in the same order and leave out the caches, count and selected.
 */
package ua.in.citybus.model;

import res.StringRes;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.LongSparseArray;
import androidx.core.graphics.ColorUtils;

import app.util.AppPreferences;
import app.util.UiUtils;

import com.google.android.gms.maps.model.PolylineOptions;
import com.google.gson.annotations.Expose;

import io.objectbox.annotation.Entity;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Class representing a route
 */

@Entity
public class Route implements Parcelable {
    public static final byte DIRECTION_UNKNOWN = 0;
    public static final byte DIRECTION_FORWARD = 1;
    public static final byte DIRECTION_BACKWARD = 2;
    public static final byte DIRECTION_BOTH = 3;

    /**
     * Rebuilds a Route through the Parcel constructor.
     */
    public static final Creator<Route> CREATOR = new Creator<Route>() {
        @Override
        public Route createFromParcel(Parcel in) {
            return new Route(in);
        }

        @Override
        public Route[] newArray(int size) {
            return new Route[size];
        }
    };

    // changed through setPolylineWidth
    private static int POLYLINE_WIDTH = AppPreferences.getKeyPolylineWidth();
    /**
     * Set from outside through setCount. A nonzero value stops a disabled route from counting as
     * disabled in isDisabledNow.
     */
    private int count;
    @Expose
    private String description;
    private String[] descriptionLines;
    @Expose
    private int disabled = 0;
    private String nameAlt;
    private RoutePath path;
    private PolylineOptions polylineOptions;
    @Expose
    private float price = 0;
    @Expose
    private float priceMin = 0;
    private boolean selected;
    private RouteSchedule stops;

    @Expose
    private long id;

    @Expose
    private float avgSpeed;

    private int color;

    /**
     * -1 means no palette color is assigned, as set by setupColors.
     */
    private int colorIndex = -1;

    @Expose
    private int intervalMax;

    @Expose
    private int intervalMin;

    @Expose
    private float lengthBackward;

    @Expose
    private float lengthForward;

    @Expose
    private int midpoint;

    @Expose
    private String name;

    @Expose
    private int nameNumeric;

    private int permanentColorIndex = -1;

    @Expose
    private String points;

    @Expose
    private String stopsForward;

    @Expose
    private String stopsBackward;

    @Expose
    private int trackerId;

    @Expose
    private int type;

    @Expose
    private String workEnd;

    @Expose
    private String workStart;

    @Expose
    private String note = "";

    @Expose
    private String zone = "";

    public Route() {}

    /**
     * The width is static and shared by every Route. Existing polylines pick up the new value the
     * next time getPolylineOptions is called.
     */
    public static void setPolylineWidth(int width) {
        POLYLINE_WIDTH = width;
    }

    private String getNameAlt() {
        // Trims the name and appends an asterisk, so " 12 " becomes "12*"; the result is cached
        // after the first call.
        if (nameAlt == null) nameAlt = name.trim().concat("*");
        return nameAlt;
    }

    public RoutePath getPath() {
        if (path == null) path = RoutePath.fromJson(points);
        return path;
    }

    public int getPermanentColorIndex() {
        return permanentColorIndex;
    }

    public String getPoints() {
        return points;
    }

    public PolylineOptions getPolylineOptions() {
        // An alpha of 224 out of 255 makes the line slightly see-through. It is applied on every
        // call, so a color changed through setColor also reaches a cached polyline.
        int color = ColorUtils.setAlphaComponent(this.color, 224);
        if (polylineOptions == null) {

            RoutePath route = getPath();
            polylineOptions = new PolylineOptions().width(POLYLINE_WIDTH).zIndex(0.5f).color(color);
            for (RoutePoint p : route.getPoints()) {
                polylineOptions.add(p.getLatLng());
            }
            // Adding the first point again closes the line into a loop. An empty path gets no
            // points at all.
            if (route.size() > 0) polylineOptions.add(route.getPoint(0).getLatLng());
        } else {
            // The point list is reused as it was built; only the color and width are refreshed.
            polylineOptions.color(color);
            polylineOptions.width(POLYLINE_WIDTH);
        }
        return polylineOptions;
    }

    public float getPrice() {
        return price;
    }

    public float getPriceMin() {
        return priceMin;
    }

    /**
     * @param context String context
     * @return a localized string with price and, if set, minimum price
     */
    public String formatPrice(Context context) {
        // The same arguments are passed to both formats; a trailing ",0" or ".0" is removed, so
        // 8.00 shows as 8, while 8.05 and 8.50 keep their digits: the zeros must end the
        // number.
        final int resId = priceMin > 0 ? StringRes.txt_price_range : StringRes.txt_price;
        return context.getString(resId, context.getString(StringRes.hryvnia), price, priceMin)
                .replaceAll("[,.]0+(?![0-9])", "");
    }


    public LongSparseArray<StopTiming> getStopsList(byte direction) {
        // Any direction other than forward, including unknown, gives the backward times.
        return direction == Route.DIRECTION_FORWARD ?
                getStops().getForwardTimes() : getStops().getBackwardTimes();
    }

    public RouteSchedule getStops() {
        if (stops == null) {
            // Built once from the stop strings, the path, both lengths and the one-way flag, then
            // reused.
            stops = new RouteSchedule(stopsForward, stopsBackward, getPath(),
                    lengthForward, lengthBackward, isOneWay());
        }
        return stops;
    }

    public String getStopsBackward() {
        return stopsBackward;
    }

    public String getStopsForward() {
        return stopsForward;
    }

    public ArrayList<Long> getStopIds(byte direction) {
        return getStops().getStopIds(direction);
    }

    public int getTrackerId() {
        return trackerId;
    }

    public int getType() {
        return type;
    }

    public int getBackgroundRes() {
        // A route that is disabled now gets the gray background. Otherwise the resource name
        // carries the type, so type 2 looks up bg_rounded_all_2. The same pattern drives the
        // marker color and palette lookups below.
        final String resName = isDisabledNow() ?
                "bg_rounded_all_gray" : String.format(Locale.US, "bg_rounded_all_%d", type);
        return UiUtils.getResourceId(null, resName, "drawable");
    }

    public int getMarkerColorRes() {
        final String resName = isDisabledNow() ?
                "markerColor" : String.format(Locale.US, "markerColor%d", type);
        return UiUtils.getResourceId(null, resName, "color");
    }

    public int getPaletteRes() {
        final String resName = isDisabledNow() ?
                "palette" : String.format(Locale.US, "palette_%d", type);
        return UiUtils.getResourceId(null, resName, "color");
    }

    /**
     * Icon and label names always use the type, whether the route is disabled or not.
     */
    public int getVehicleIconRes() {
        final String resName = String.format(Locale.US, "ic_vehicle_type_%d", type);
        return UiUtils.getResourceId(null, resName, "drawable");
    }

    public int getVehicleTypeShortRes() {
        final String resName = String.format(Locale.US, "vehicle_type_short_%d", type);
        return UiUtils.getResourceId(null, resName, "string");
    }

    public int getVehicleTypeRes() {
        final String resName = String.format(Locale.US, "vehicle_type_%d", type);
        return UiUtils.getResourceId(null, resName, "string");
    }

    public String getWorkEnd() {
        return workEnd;
    }

    public String getWorkStart() {
        return workStart;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public String getZone() {
        return zone;
    }

    public int getColor() {
        return color;
    }

    public boolean isOneWay() {
        // A zero length on either side makes the route one-way, which also makes getDisplayName
        // return an empty string.
        return lengthBackward == 0 || lengthForward == 0;
    }

    public int getColorIndex() {
        return colorIndex;
    }

    public boolean isDisabledNow() {
        // The route counts as disabled only when the flag is exactly 1 and count is 0.
        return disabled == 1 && count == 0;
    }

    public int getCount() {
        return count;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDescription() {
        return description;
    }

    public void setColor(int color, int index) {
        this.color = color;
        this.colorIndex = index;
    }

    /**
     * Starts a freshly loaded route with the neutral color and no palette index; the palette
     * color is assigned later when the route is shown.
     */
    public void setupColors(int defaultColor, int permanentIndex) {
        this.permanentColorIndex = permanentIndex;
        setColor(defaultColor, -1);
    }

    /**
     * Palette index used when routes are colored by vehicle type (markerColor<type>).
     */
    public int getDefaultColorIndex() {
        return type;
    }

    public String[] getDescriptionLines() {
        if (descriptionLines == null) {
            // Splits on a hyphen with whitespace on both sides and turns bracketed parts into
            // italics, so "A - [via B] - C" gives A, <i>via B</i>, C. The cached array itself is
            // returned, so every caller shares the same array.
            descriptionLines = getDescription().split("\\s-\\s"); // \\s is whitespace character
            for (int i = 0; i < descriptionLines.length; i++) {
                String s = descriptionLines[i];
                if (s.startsWith("[") && s.endsWith("]")) {
                    descriptionLines[i] = "<i>" + s.substring(1, s.length() - 1) + "</i>";
                }
            }
        }
        return descriptionLines;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setDisabled(int disabled) {
        this.disabled = disabled;
    }

    /**
     * Direction of the path point at the given position
     */
    public int getDirectionAt(int position) {
        // Positions before the midpoint are forward, the rest are backward, and anything outside
        // the path is unknown. With midpoint 10 and 20 points, 9 is forward, 10 is backward and 20
        // is unknown.
        if (position < 0 || position >= getPath().size()) return Route.DIRECTION_UNKNOWN;
        else if (position < getMidpoint()) return Route.DIRECTION_FORWARD;
        else return Route.DIRECTION_BACKWARD;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getDisabled() {
        return disabled;
    }

    public void setPermanentColorIndex(int permanentColorIndex) {
        this.permanentColorIndex = permanentColorIndex;
    }

    /**
     * @param direction Route.DIRECTION_FORWARD or DIRECTION_BACKWARD
     * @return route name for direction
     */
    public String getDisplayName(int direction) {
        if (isOneWay()) return "";

        final String[] strings = getDescriptionLines();
        final int len = strings.length;
        // Forward takes the last description line; backward takes the first.
        String s = (direction == Route.DIRECTION_FORWARD) ? strings[len - 1] : strings[0];

        // An italic end line is joined with its neighbor when there are more than two lines. For
        // lines A, B, <i>via C</i>, forward gives B / <i>via C</i>, while backward gives A.
        if (s.startsWith("<i>") && len > 2) {
            s = ((direction == Route.DIRECTION_FORWARD) ? strings[len - 2] : strings[1]) +
                    " / " + s;
        }
        return s;
    }

    public long getId() {
        return id;
    }

    public void setSelected(boolean isSelected) {
        selected = isSelected;
    }

    public void toggleSelected() {
        selected = !selected;
    }

    public int getIntervalMax() {
        return intervalMax;
    }

    public int getIntervalMin() {
        return intervalMin;
    }

    public float getLength(int direction) {
        // Any direction other than forward returns the backward length.
        return direction == DIRECTION_FORWARD ? lengthForward : lengthBackward;
    }

    public float getLengthBackward() {
        return lengthBackward;
    }

    public float getLengthForward() {
        return lengthForward;
    }

    public int getMidpoint() {
        return midpoint;
    }

    public String getTrimmedName() {
        return name.trim();
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "Route %s; id:%d; type:%d",
                name, id, type);
    }

    public String getNameForDisplay(boolean atStart) {
        // At the start the name carries the asterisk from getNameAlt; otherwise it is only
        // trimmed.
        return atStart ? getNameAlt() : name.trim();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of writes here must match the reads in the Parcel constructor exactly. count,
        // selected and the lazily built caches are not written, so a copy starts with count 0,
        // unselected, and rebuilds its caches when they are used.
        dest.writeLong(this.id);
        dest.writeInt(this.trackerId);
        dest.writeInt(this.type);
        dest.writeString(this.name);
        dest.writeInt(this.nameNumeric);
        dest.writeFloat(this.price);
        dest.writeFloat(this.priceMin);
        dest.writeInt(this.intervalMin);
        dest.writeInt(this.intervalMax);
        dest.writeInt(this.midpoint);
        dest.writeString(this.points);
        dest.writeString(this.stopsForward);
        dest.writeString(this.stopsBackward);
        dest.writeFloat(this.lengthForward);
        dest.writeFloat(this.lengthBackward);
        dest.writeString(this.workStart);
        dest.writeString(this.workEnd);
        dest.writeString(this.description);
        dest.writeString(this.note);
        dest.writeString(this.zone);
        dest.writeInt(this.disabled);
        dest.writeFloat(this.avgSpeed);
        dest.writeInt(this.color);
        dest.writeInt(this.colorIndex);
        dest.writeInt(this.permanentColorIndex);
    }

    public int getNameNumeric() {
        return nameNumeric;
    }

    public String getNote() {
        return note;
    }

    protected Route(Parcel in) {
        // Reads fields in the order writeToParcel writes them; a new field has to be added at the
        // same place in both.
        this.id = in.readLong();
        this.trackerId = in.readInt();
        this.type = in.readInt();
        this.name = in.readString();
        this.nameNumeric = in.readInt();
        this.price = in.readFloat();
        this.priceMin = in.readFloat();
        this.intervalMin = in.readInt();
        this.intervalMax = in.readInt();
        this.midpoint = in.readInt();
        this.points = in.readString();
        this.stopsForward = in.readString();
        this.stopsBackward = in.readString();
        this.lengthForward = in.readFloat();
        this.lengthBackward = in.readFloat();
        this.workStart = in.readString();
        this.workEnd = in.readString();
        this.description = in.readString();
        this.note = in.readString();
        this.zone = in.readString();
        this.disabled = in.readInt();
        this.avgSpeed = in.readFloat();
        this.color = in.readInt();
        this.colorIndex = in.readInt();
        this.permanentColorIndex = in.readInt();
    }

}
