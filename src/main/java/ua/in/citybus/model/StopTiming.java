/*
 * Immutable timetable entry for one stop in one direction of a route. RouteSchedule builds it
 * while parsing, and Arrival and Journey read it.
 */
package ua.in.citybus.model;

public class StopTiming {

    private final long stopId;
    private final int sequence;
    private final int stopCode;
    private final double offset;
    private final double segmentLength;
    /**
     * Scheduled time accumulated from the direction's first stop.
     */
    private final int time;
    /**
     * -1 when the schedule gave no duration; only positive values are used as given.
     */
    private final int fixedDuration;
    /**
     * Sum of the fixed-duration segment lengths before this stop.
     */
    private final double accumulatedDistance;
    private final int stopWeight;
    private final byte direction;

    StopTiming(long stopId, int sequence, int stopCode, double offset, double segmentLength,
               int time, int fixedDuration, double accumulatedDistance, int stopWeight, byte direction) {
        this.stopId = stopId;
        this.sequence = sequence;
        this.stopCode = stopCode;
        this.offset = offset;
        this.segmentLength = segmentLength;
        this.time = time;
        this.fixedDuration = fixedDuration;
        this.accumulatedDistance = accumulatedDistance;
        this.stopWeight = stopWeight;
        this.direction = direction;
    }

    public byte getDirection() {
        return direction;
    }

    public double getOffset() {
        return offset;
    }

    public int getStopWeight() {
        return stopWeight;
    }

    public int getSequence() {
        return sequence;
    }

    public int getStopCode() {
        return stopCode;
    }

    public double getSegmentLength() {
        return segmentLength;
    }

    /**
     * Example: a 500 segment without a fixed duration gives 500*3.6/20 = 90.
     */
    public int getDuration() {
        if (fixedDuration > 0) {
            return fixedDuration;
        }
        // estimate from the segment length at an average speed of 20 km/h
        return (int) (segmentLength * 3.6f / 20);
    }

    public int getTime() {
        return time;
    }

    public double getAccumulatedDistance() {
        return accumulatedDistance;
    }
}
