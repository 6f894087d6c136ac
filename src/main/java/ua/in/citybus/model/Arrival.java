/*
 * Computes, once at construction, how far a tracked vehicle is from a target stop and when it
 * should reach it, then exposes those frozen results plus a display color. The constructor calls
 * computeDistanceDelta and then computeMinutes. computeMinutes sets estimated, justStarted,
 * minimumMinutes and fraction as side effects, and minutes and arrivalText are derived from those
 * fields afterwards, so this order must stay. computeMinutes finds the last stop the vehicle
 * passed with findLastPassedStop and turns schedule offsets into time with computeTimeBetween.
 * After construction, only getColor reads the clock again.
 */
package ua.in.citybus.model;

import android.graphics.Color;

import androidx.collection.LongSparseArray;
import androidx.core.math.MathUtils;

import java.util.ArrayList;

import app.util.UiUtils;

public class Arrival {

    private boolean estimated;
    private boolean justStarted;
    private int minutes;
    /**
     * Floor for estimated times. It stays -1000 unless computeMinutes stores a scheduled value,
     * and -1000 is also what computeMinutes returns when it can give no time.
     */
    private int minimumMinutes = -1000;
    private final double distanceDelta;
    /**
     * Ratio of accumulated distance to offset span over the stretch being timed. getColor turns 1
     * - fraction into its arrival tint.
     */
    private double fraction;
    private final String arrivalText;
    private final ArrivalTracker vehicle;
    private final StopTiming targetStopTiming;

    public Arrival(ArrivalTracker vehicle, StopTiming targetStopTiming) {
        this.vehicle = vehicle;
        this.targetStopTiming = targetStopTiming;
        this.distanceDelta = computeDistanceDelta();
        // The cast binds before the division, so whole elapsed seconds since the vehicle's last
        // fix are subtracted. The text below adds this value times 1000 ms, so it is counted in
        // seconds here. Example: a computed 600 with a fix 45 s old gives 555.
        this.minutes = computeMinutes() - (int) (UiUtils.currentServerTime() - vehicle.getBestTime()) / 1000;
        // Only estimated arrivals are floored. A timetable-based figure never drops below its
        // scheduled value, while a tracked one may go negative.
        if (estimated && minutes < minimumMinutes) {
            minutes = minimumMinutes;
        }
        // Values below -30 get empty text. Otherwise the server clock time plus this offset is
        // shown, with "+" marking an estimate.
        this.arrivalText = minutes >= -30 ?
                (UiUtils.formatDate("HH:mm", UiUtils.currentServerTime() + minutes * 1000L)
                        + (estimated ? "+" : "")) : "";
    }

    /**
     * Returns the path distance from the vehicle forward to the stop, or -1 without a position.
     * Backward stop offsets are shifted by the forward length to share the vehicle's origin. A
     * stop behind the vehicle is reached by wrapping round the whole path: with total 10000,
     * vehicle at 8000 and stop at 1000, the result is 1000 + 10000 - 8000 = 3000.
     */
    private double computeDistanceDelta() {
        if (vehicle.getBestIndex() < 0) {
            return -1;
        }
        double vehicleOffset = vehicle.getRoute().getPath().getDistanceBetween(0,
                vehicle.getBestIndex(), false) + vehicle.getLateralOffset();
        double stopOffset = targetStopTiming.getOffset()
                + (targetStopTiming.getDirection() == 2 ? vehicle.getRoute().getLengthForward() : 0);
        double wrapOffset = stopOffset < vehicleOffset ? vehicle.getRoute().getPath().getTotalLength() : 0;
        return stopOffset + wrapOffset - vehicleOffset;
    }

    private int computeMinutes() {
        // No position, or more than three misses with a fix over 180000 ms old, gives -1000. In
        // that case estimated stays false, so no floor applies and the text stays empty.
        if (vehicle.getBestIndex() < 0 || (vehicle.getMissCount() > 3
                && UiUtils.currentServerTime() - vehicle.getBestTime() > 180000)) {
            return -1000;
        }

        // True only for a vehicle with no misses whose fix is under 180000 ms old.
        justStarted = vehicle.getMissCount() == 0
                && UiUtils.currentServerTime() - vehicle.getBestTime() < 180000;

        byte direction = getDirection();
        Route route = vehicle.getRoute();
        ArrayList<Long> stopIds = route.getStopIds(direction);
        LongSparseArray<StopTiming> stopTimings = route.getStopsList(direction);

        StopTiming lastPassedStop = findLastPassedStop(direction, stopIds, stopTimings);

        // The vehicle has not reached the first stop of its direction. A target in that same
        // direction gets its scheduled time from the start as an estimate; a target in the other
        // direction gets -1000.
        if (lastPassedStop == null) {
            if (direction == targetStopTiming.getDirection()) {
                estimated = true;
                minimumMinutes = targetStopTiming.getTime();
                fraction = (targetStopTiming.getOffset() > 0.0)
                        ? (targetStopTiming.getAccumulatedDistance() / targetStopTiming.getOffset()) : 1;
                return minimumMinutes;
            }
            return -1000;
        }

        // The target is not ahead in the current direction, either because it is in the other
        // direction or because it was already passed on a one-way route. The estimate is time to
        // the final stop, plus that stop's duration on one-way routes, plus the target's scheduled
        // time, floored at that scheduled time.
        if (direction != targetStopTiming.getDirection()
                || (route.isOneWay() && lastPassedStop.getSequence() >= targetStopTiming.getSequence())) {
            estimated = true;
            StopTiming finalStop = stopTimings.get(stopIds.get(stopIds.size() - 1));
            if (finalStop == null) {
                return -1000;
            }

            int timeToEnd = 0;
            // A vehicle already at the final stop has no remaining leg to time, so timeToEnd stays
            // 0.
            if (!lastPassedStop.equals(finalStop)) {
                timeToEnd = computeTimeBetween(lastPassedStop, finalStop, direction, route);
            }

            int totalMinutes = timeToEnd;
            if (route.isOneWay()) {
                totalMinutes += finalStop.getDuration();
            }
            totalMinutes += (minimumMinutes = targetStopTiming.getTime());

            fraction = (finalStop.getOffset() - lastPassedStop.getOffset() + targetStopTiming.getOffset()) > 0
                    ? (finalStop.getAccumulatedDistance() - lastPassedStop.getAccumulatedDistance()
                    + targetStopTiming.getAccumulatedDistance()) / (finalStop.getOffset()
                    - lastPassedStop.getOffset() + targetStopTiming.getOffset()) : 1.0;
            return totalMinutes;
        }

        // At the first stop, moving under 4 km/h and within 50 of its offset, the vehicle counts
        // as waiting at the terminus, so the time is marked estimated. Otherwise it stays tracked.
        if (lastPassedStop.getSequence() == 0 && vehicle.getSpeedKmh() < 4) {
            double vehicleOffset = route.getPath().getDistanceBetween(
                    direction == 1 ? 0 : route.getMidpoint(),
                    vehicle.getBestIndex(), false) + vehicle.getLateralOffset();
            estimated = Math.abs(vehicleOffset - lastPassedStop.getOffset()) < 50;
        }

        minimumMinutes = computeTimeBetween(lastPassedStop, targetStopTiming, direction, route);

        fraction = (targetStopTiming.getOffset() - lastPassedStop.getOffset()) > 0
                ? ((targetStopTiming.getAccumulatedDistance() - lastPassedStop.getAccumulatedDistance())
                / (targetStopTiming.getOffset() - lastPassedStop.getOffset())) : 1.0;
        return minimumMinutes;
    }

    /**
     * Walks stops in travel order and returns the last one whose offset is not beyond the
     * vehicle's offset from the start of its direction. Returns null if the first stop is already
     * ahead. Every listed id must have a timing in the map.
     */
    private StopTiming findLastPassedStop(byte direction, ArrayList<Long> stopIds, LongSparseArray<StopTiming> stopTimings) {
        Route route = vehicle.getRoute();
        int startIndex = (direction == 1) ? 0 : route.getMidpoint();
        double vehicleOffset = route.getPath().getDistanceBetween(startIndex,
                vehicle.getBestIndex(), false) + vehicle.getLateralOffset();
        StopTiming lastPassedStop = null;
        for (int i = 0; i < stopIds.size(); i++) {
            StopTiming stopTiming = stopTimings.get(stopIds.get(i));
            if (stopTiming.getOffset() > vehicleOffset) {
                return lastPassedStop;
            }
            lastPassedStop = stopTiming;
        }
        return lastPassedStop;
    }

    /**
     * Scheduled time from start to end, minus the share of start's segment already driven.
     * Example: times 300 and 900, duration 120 over a 400 segment with 100 driven gives
     * 120*100/400 = 30, so the result is 900 - 300 - 30 = 570.
     */
    private int computeTimeBetween(StopTiming start, StopTiming end, byte direction, Route route) {
        int startIndex = (direction == 1) ? 0 : route.getMidpoint();
        double vehicleOffset = route.getPath().getDistanceBetween(startIndex,
                vehicle.getBestIndex(), false) + vehicle.getLateralOffset();
        double distanceTraveled = vehicleOffset - start.getOffset();
        int fraction = (int) (start.getDuration() * distanceTraveled / start.getSegmentLength());
        return end.getTime() - start.getTime() - fraction;
    }

    public ArrivalTracker getVehicle() {
        return vehicle;
    }

    public int getColor() {
        // Staleness ramps from 0 at 60000 ms since the fix to 1 at 180000 ms.
        final float delayFactor = MathUtils.clamp((UiUtils.currentServerTime() - vehicle.getBestTime() - 60000) / 120000f, 0, 1);
        final float arrivalFactor = MathUtils.clamp(1.0f - (float) fraction, 0, 1);
        // The larger factor, moved into 1..2, raises red and lowers green and blue. At 1 the color
        // is 0x18,0x80,0xff; at 1.5 it is 139,76,175; at 2 it is 0xff,0x18,0x60.
        final float factor = Math.max(arrivalFactor, delayFactor) + 1;
        final int red = MathUtils.clamp((int) (0x18 + 0xe7 * (factor - 1f)), 0x18, 0xff);
        final int green = MathUtils.clamp((int) (0x18 + 0x68 * (1 - Math.abs(1f - factor))), 0x18, 0x80);
        final int blue = MathUtils.clamp((int) (0x60 + 0x9f * (1 - Math.abs(1f - factor))), 0x60, 0xff);
        return Color.rgb(red, green, blue);
    }

    /**
     * Returns 0 without a position. Path indexes before the midpoint are direction 1 and the rest
     * direction 2.
     */
    public byte getDirection() {
        if (vehicle.getBestIndex() < 0) {
            return 0;
        }
        return vehicle.getBestIndex() < vehicle.getRoute().getMidpoint() ? (byte) 1 : (byte) 2;
    }

    public double getDistanceDelta() {
        return distanceDelta;
    }

    public int getMinutes() {
        return minutes;
    }

    public String getArrivalText() {
        return arrivalText;
    }

    public boolean isJustStarted() {
        return justStarted;
    }

    public boolean isEstimated() {
        return estimated;
    }

    /**
     * The time follows the vehicle's position on its route rather than the timetable alone.
     */
    public boolean isTracked() {
        return !estimated;
    }

    /**
     * The vehicle's position comes live from the collector.
     */
    public boolean isFromCollector() {
        return vehicle.isRealtime();
    }
}
