package ua.in.citybus.model;

import java.util.ArrayList;
import java.util.List;

import ua.in.citybus.CityBusApplication;

public class RoutePath {
    /**
     * Counts only the points kept, meaning arrays of length 4.
     */
    private final int pointCount;
    private double totalLength = 0;
    private final List<RoutePoint> points = new ArrayList<>();

    private RoutePath(List<float[]> points) {
        for (float[] point : points) {
            // Arrays of any other length are skipped silently.
            if (point.length == 4) {
                // Each point records the distance covered before its own segment. Segments 10 and
                // 20 give distances 0 and 10 and a total of 30.
                this.points.add(RoutePoint.fromArray(point, totalLength));
                totalLength += point[2];
            }
        }
        pointCount = this.points.size();
    }

    /**
     * Uses circular arithmetic to calculate distance between two points on a circle.
     */
    public static double circularDelta(double a, double b) {
        double delta = Math.abs(a - b);
        // For example, 350 and 10 give 20 rather than 340.
        if (delta > 180) {
            return 360 - delta;
        }
        return delta;
    }

    public static RoutePath fromJson(String json) {
        List<float[]> pathPoints = CityBusApplication.getGson().fromJson(json, new com.google.gson.reflect.TypeToken<List<float[]>>() {
        }.getType());
        return new RoutePath(pathPoints);
    }

    /**
     * Get full route length
     */
    public double getTotalLength() {
        return totalLength;
    }

    /**
     * Get distance along the route between two points. Equal points give 0.
     * @param start is point to start calculation from
     * @param end is point to finish calculation at
     * @param forward if true, the result is wrapped into the range of half the route length
     *                in either direction; otherwise the route length is added when end is behind start
     * @return distance between points along the route
     */
    public double getDistanceBetween(int start, int end, boolean forward) {
        if (start == end) return 0;
        double distance = getPoint(end).getDistance() - getPoint(start).getDistance();

        if (forward) {
            // For a total of 100, a start at 90 and an end at 10 give -80, which becomes +20.
            // Results stay within ±50.
            if (distance > (totalLength / 2)) {
                distance -= totalLength;
            } else if (distance < -(totalLength / 2)) {
                distance += totalLength;
            }
        } else {
            // For a total of 100, a start at 90 and an end at 10 give -80 + 100 = 20.
            if (end < start) {
                distance += getTotalLength();
            }
        }
        return distance;
    }

    public RoutePoint getNextPoint(int index) {
        // Wraps from the last point to the first through getPoint.
        return getPoint(index + 1);
    }

    public int getNextIndex(int index) {
        return (index + 1) % pointCount;
    }

    public RoutePoint getPoint(int index) {
        // Indices wrap modulo pointCount. An empty path throws ArithmeticException.
        return points.get(index % pointCount);
    }

    public List<RoutePoint> getPoints() {
        return points;
    }

    public int getPrevIndex(int index) {
        // Wraps index 0 to the last point. No check is made for negative or out-of-range input.
        return index == 0 ? pointCount - 1 : index - 1;
    }

    public int size() {
        return pointCount;
    }
}
