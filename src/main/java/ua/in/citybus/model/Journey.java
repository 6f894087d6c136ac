/*
 * Describes a trip between stops, either on one route or on two routes with a transfer, and ranks
 * such trips against each other. Leg 0 runs from fromStop to toStop on firstRoute, and leg 1 from
 * transferFromStop to transferToStop on secondRoute; the leg getters choose between these pairs by
 * index. Scheduled times and path lengths are looked up lazily from each route's stop timings and
 * cached in boxed fields, where null means not yet computed. compareTo orders by price, then by a
 * cost mixing stop distances and ride length, then by route intervals. Instances are written to
 * and read from a Parcel field by field.
 */
package ua.in.citybus.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.LongSparseArray;

public class Journey implements Comparable<Journey>, Parcelable {

    private final Route firstRoute;
    private Route secondRoute;
    private final Stop fromStop;
    private final Stop toStop;
    private Stop transferFromStop;
    private Stop transferToStop;
    private Double cachedCostFirst;
    private Double cachedCostSecond;
    private final byte firstDirection;
    private byte secondDirection;
    private boolean direct;

    /**
     * 1 for a single-route journey and 2 for a transfer; isSingleRoute, isTransfer and
     * getTotalCost branch on it.
     */
    private final int legType;

    /**
     * These caches are not written to the parcel, so a restored journey recomputes them on first
     * use.
     */
    private Integer cachedTimeFirst;
    private Integer cachedTimeSecond;

    public Journey(Route firstRoute, Stop fromStop, Stop toStop, byte firstDirection) {
        this.legType = 1;
        this.firstRoute = firstRoute;
        this.fromStop = fromStop;
        this.toStop = toStop;
        this.firstDirection = firstDirection;
        // A single-route journey starts direct and a transfer journey does not; setDirect can
        // change this later.
        this.direct = true;
    }

    public Journey(Route firstRoute, Route secondRoute, Stop fromStop, Stop toStop,
                   Stop transferFromStop, Stop transferToStop, byte firstDirection, byte secondDirection) {
        this.legType = 2;
        this.firstRoute = firstRoute;
        this.secondRoute = secondRoute;
        this.fromStop = fromStop;
        this.toStop = toStop;
        this.transferFromStop = transferFromStop;
        this.transferToStop = transferToStop;
        this.firstDirection = firstDirection;
        this.secondDirection = secondDirection;
        this.direct = false;
    }

    public Stop getFromStop() {
        return fromStop;
    }

    public Stop getTransferToStop() {
        return transferToStop;
    }

    public Stop getTransferFromStop() {
        return transferFromStop;
    }

    /**
     * With a transfer, leg 0 ends at toStop, where the first route is left, not at the trip's
     * final stop.
     */
    public Stop getEndStop(int leg) {
        return leg == 0 ? toStop : transferToStop;
    }

    public Stop getStartStop(int leg) {
        return leg == 0 ? fromStop : transferFromStop;
    }

    public int getTimeFirst() {
        if (cachedTimeFirst == null) {
            LongSparseArray<StopTiming> stops = firstRoute.getStopsList(firstDirection);
            StopTiming startTiming = stops.get(fromStop.getId());
            StopTiming endTiming = stops.get(toStop.getId());
            // -1 when either stop has no timing in this direction; otherwise the scheduled
            // difference, cached so the lookup runs only once.
            cachedTimeFirst = (startTiming != null && endTiming != null) ?
                    (endTiming.getTime() - startTiming.getTime()) : -1;
        }
        return cachedTimeFirst;
    }

    public int getTimeSecond() {
        if (cachedTimeSecond == null) {
            // Call only on a transfer journey, where secondRoute and the transfer stops are set.
            LongSparseArray<StopTiming> stops = secondRoute.getStopsList(secondDirection);
            StopTiming startTiming = stops.get(transferFromStop.getId());
            StopTiming endTiming = stops.get(transferToStop.getId());
            cachedTimeSecond = (startTiming != null && endTiming != null) ?
                    (endTiming.getTime() - startTiming.getTime()) : -1;
        }
        return cachedTimeSecond;
    }

    public int getLegType() {
        return legType;
    }

    public boolean isSingleRoute() {
        return legType == 1;
    }

    public boolean isDirect() {
        return direct;
    }

    public boolean isTransfer() {
        return legType == 2;
    }

    public void setDirect(boolean direct) {
        this.direct = direct;
    }

    @Override
    public int compareTo(Journey other) {
        // With equal priority, a rounded cost difference of 0 (within half a unit) counts as a
        // tie, which falls back to summed minimum intervals and then summed maximum intervals.
        // Priority 0 sorts after every other priority; otherwise the lower one comes first.
        // Example: priorities 8 and 0 put 8 first, and 8 and 12 also put 8 first.
        if (getPriority() == other.getPriority()) {
            if (Math.round(getTotalCost() - other.getTotalCost()) == 0) {
                return getSecondaryOrder() == other.getSecondaryOrder() ?
                        Integer.compare(getOrderKey(), other.getOrderKey()) :
                        getSecondaryOrder() - other.getSecondaryOrder();
            }
            return Double.compare(getTotalCost(), other.getTotalCost());
        }
        if (getPriority() == 0) {
            return 1;
        }
        if (other.getPriority() == 0) {
            return -1;
        }
        return getPriority() < other.getPriority() ? -1 : 1;
    }

    public byte getDirection(int leg) {
        return leg == 0 ? firstDirection : secondDirection;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Path length between the leg's stops in its direction, wrapping by the route length when the
     * end stop comes before the start. It is cached after the first call and carried in the
     * parcel.
     */
    public double getCostFirst() {
        if (cachedCostFirst == null) {
            RouteSchedule schedule = firstRoute.getStops();
            cachedCostFirst = schedule.getLengthBetween(
                    fromStop.getId(),
                    toStop.getId(),
                    firstDirection,
                    firstRoute.getLength(firstDirection)
            );
        }
        return cachedCostFirst;
    }

    public double getCostSecond() {
        if (cachedCostSecond == null) {
            RouteSchedule schedule = secondRoute.getStops();
            cachedCostSecond = schedule.getLengthBetween(
                    transferFromStop.getId(),
                    transferToStop.getId(),
                    secondDirection,
                    secondRoute.getLength(secondDirection)
            );
        }
        return cachedCostSecond;
    }

    /**
     * Summed maximum intervals of the routes used; this is the last tie-breaker in compareTo.
     */
    public int getOrderKey() {
        return isTransfer() ?
                firstRoute.getIntervalMax() + secondRoute.getIntervalMax() :
                firstRoute.getIntervalMax();
    }

    public int getSecondaryOrder() {
        return isTransfer() ?
                firstRoute.getIntervalMin() + secondRoute.getIntervalMin() :
                firstRoute.getIntervalMin();
    }

    /**
     * Transfer priority is the summed price, but 0 if either leg's price is 0, which sends that
     * journey to the end of the order.
     */
    public float getPriority() {
        if (isTransfer()) {
            if (firstRoute.getPrice() == 0 || secondRoute.getPrice() == 0) {
                return 0;
            }
            return firstRoute.getPrice() + secondRoute.getPrice();
        }
        return firstRoute.getPrice();
    }

    /**
     * Ride length counts for one eighth as much as the stop distances. A transfer also adds the
     * distance between the first leg's end stop and the second leg's start stop. Example: stop
     * distances 200 and 300 with a 1600 ride give 200 + 200 + 300 = 700.
     */
    public double getTotalCost() {
        if (legType == 2) {
            return fromStop.getDistance() + getCostFirst() / 8 +
                    toStop.distanceTo(transferFromStop) + getCostSecond() / 8 +
                    transferToStop.getDistance();
        }
        return fromStop.getDistance() + getCostFirst() / 8 + toStop.getDistance();
    }

    public Route getRoute(int leg) {
        return leg == 0 ? firstRoute : secondRoute;
    }

    public Route getFirstRoute() {
        return firstRoute;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the reads in the Parcel constructor exactly. The null second
        // route and transfer stops of a single-route journey are written too, so the layout stays
        // the same for both kinds.
        dest.writeParcelable(this.firstRoute, flags);
        dest.writeParcelable(this.secondRoute, flags);
        dest.writeParcelable(this.fromStop, flags);
        dest.writeParcelable(this.toStop, flags);
        dest.writeParcelable(this.transferFromStop, flags);
        dest.writeParcelable(this.transferToStop, flags);
        dest.writeValue(this.cachedCostFirst);
        dest.writeValue(this.cachedCostSecond);
        dest.writeByte(this.firstDirection);
        dest.writeByte(this.secondDirection);
        dest.writeByte(this.direct ? (byte) 1 : (byte) 0);
        dest.writeInt(this.legType);
    }

    public Route getSecondRoute() {
        return secondRoute;
    }

    public Stop getToStop() {
        return toStop;
    }

    /**
     * Reads fields back in writeToParcel's order; the cached times stay null.
     */
    public Journey(Parcel parcel) {
        this.firstRoute = parcel.readParcelable(Route.class.getClassLoader());
        this.secondRoute = parcel.readParcelable(Route.class.getClassLoader());
        this.fromStop = parcel.readParcelable(Stop.class.getClassLoader());
        this.toStop = parcel.readParcelable(Stop.class.getClassLoader());
        this.transferFromStop = parcel.readParcelable(Stop.class.getClassLoader());
        this.transferToStop = parcel.readParcelable(Stop.class.getClassLoader());
        this.cachedCostFirst = (Double) parcel.readValue(Double.class.getClassLoader());
        this.cachedCostSecond = (Double) parcel.readValue(Double.class.getClassLoader());
        this.firstDirection = parcel.readByte();
        this.secondDirection = parcel.readByte();
        this.direct = parcel.readByte() != 0;
        this.legType = parcel.readInt();
    }

    /**
     * Android uses this to rebuild journeys and arrays of them from a Parcel.
     */
    public static final Creator<Journey> CREATOR = new Creator<Journey>() {
        @Override
        public Journey createFromParcel(Parcel source) {
            return new Journey(source);
        }

        @Override
        public Journey[] newArray(int size) {
            return new Journey[size];
        }
    };
}
