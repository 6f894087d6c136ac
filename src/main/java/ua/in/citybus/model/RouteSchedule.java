/*
 * Parses a route's per-direction stop lists from JSON into StopTiming entries, keyed by stop id
 * and kept in travel order. It then answers which direction joins two stops and how far apart they
 * are along the path. The constructor loads forward data as direction 1 and backward data as
 * direction 2, and these four collections are filled nowhere else. The circular flag lets a trip
 * end at a direction's first stop.
 */
package ua.in.citybus.model;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import androidx.collection.LongSparseArray;

import com.google.gson.reflect.TypeToken;

import ua.in.citybus.CityBusApplication;

public class RouteSchedule {

    private final LongSparseArray<StopTiming> forwardTimes = new LongSparseArray<>();
    private final LongSparseArray<StopTiming> backwardTimes = new LongSparseArray<>();
    private final ArrayList<Long> forwardIds = new ArrayList<>();
    private final ArrayList<Long> backwardIds = new ArrayList<>();
    private final boolean circular;

    RouteSchedule(String forwardData, String backwardData, RoutePath path,
                  float totalForward, float totalBackward, boolean circular) {
        this.circular = circular;
        loadDirection(forwardData, path, (byte) 1, totalForward);
        loadDirection(backwardData, path, (byte) 2, totalBackward);
    }

    private void loadDirection(String data, RoutePath path, byte direction, float totalLength) {
        final LongSparseArray<StopTiming> targetMap = direction == 1 ? forwardTimes : backwardTimes;
        final ArrayList<Long> idList = direction == 1 ? forwardIds : backwardIds;

        // Each entry is a number array: stop id, path point index, offset, and optionally a
        // duration that is multiplied by 10.
        Type listType = new TypeToken<List<Number[]>>() {}.getType();
        List<Number[]> stops = CityBusApplication.getGson().fromJson(data, listType);

        int count = stops.size();
        int accumulatedTime = 0;
        double accumulatedDistance = 0;

        for (int i = 0; i < count; i++) {
            Number[] entry = stops.get(i);
            long stopId = entry[0].longValue();
            int stopCode = entry[1].intValue();
            double offset = entry[2].doubleValue();
            // -1 marks a missing duration.
            int fixedDuration = entry.length > 3 ? entry[3].intValue() * 10 : -1;

            // The last stop's segment runs to the direction's total length. Example: offsets 0,
            // 400 and 1000 with total 1500 give segments 400, 600 and 500, and without fixed
            // durations the times are 0, 72 and 180.
            double nextOffset = i < count - 1 ? stops.get(i + 1)[2].doubleValue() : totalLength;
            double segmentLength = nextOffset - offset;
            // The bearing at the stop's path point, truncated to int, becomes the stop weight.
            float stopWeight = path.getPoint(stopCode).getBearing();

            StopTiming timing = new StopTiming(
                    stopId, i, stopCode, offset, segmentLength,
                    accumulatedTime, fixedDuration, accumulatedDistance,
                    (int) stopWeight, direction
            );

            targetMap.put(stopId, timing);
            idList.add(stopId);

            // without a fixed duration, estimated from the segment length at 20 km/h
            double duration = fixedDuration > 0 ? fixedDuration : segmentLength * 3.6f / 20;
            // Truncating at every step keeps times integral. Each stop receives the total from
            // before its own segment.
            accumulatedTime = (int) (accumulatedTime + duration);
            // Only segments with a fixed duration add to accumulatedDistance, which Arrival
            // divides by offset differences to get its fraction.
            if (fixedDuration > 0) {
                accumulatedDistance += segmentLength;
            }
        }
    }

    public boolean containsStop(long stopId) {
        return forwardTimes.indexOfKey(stopId) >= 0 ||
                backwardTimes.indexOfKey(stopId) >= 0;
    }

    /**
     * Returns 0 for the same stop, or when no direction has the end stop after the start stop.
     * Forward is checked first, so a pair valid both ways gives 1. On a circular route, ending at
     * a direction's first stop counts as ahead.
     */
    public byte getDirectionBetween(long startStopId, long endStopId) {
        if (startStopId == endStopId) {
            return 0;
        }

        StopTiming startForward = forwardTimes.get(startStopId);
        StopTiming endForward = forwardTimes.get(endStopId);
        if (startForward != null && endForward != null) {
            if (endForward.getOffset() > startForward.getOffset()) {
                return 1;
            }
            if (circular && endStopId == forwardIds.get(0)) {
                return 1;
            }
        }

        StopTiming startBackward = backwardTimes.get(startStopId);
        StopTiming endBackward = backwardTimes.get(endStopId);
        if (startBackward != null && endBackward != null) {
            if (endBackward.getOffset() > startBackward.getOffset()) {
                return 2;
            }
            if (circular && endStopId == backwardIds.get(0)) {
                return 2;
            }
        }

        return 0;
    }

    /**
     * Both stops must have timings in the chosen direction, and any direction other than 1 uses
     * the backward map. A negative difference means the trip wraps, so totalLength is added: end
     * 200, start 1800 and total 2000 give 400.
     */
    public double getLengthBetween(long startStopId, long endStopId, int direction, float totalLength) {
        LongSparseArray<StopTiming> map = direction == 1 ? forwardTimes : backwardTimes;
        double distance = map.get(endStopId).getOffset() - map.get(startStopId).getOffset();
        return distance < 0 ? distance + totalLength : distance;
    }

    public LongSparseArray<StopTiming> getBackwardTimes() {
        return backwardTimes;
    }

    public LongSparseArray<StopTiming> getForwardTimes() {
        return forwardTimes;
    }

    public ArrayList<Long> getStopIds(int direction) {
        return direction == 1 ? forwardIds : backwardIds;
    }
}
