/*
 * Holds one point of a route path: its position, its bearing, the length of the segment starting
 * at it, and its distance from the route's first point.
 */
package ua.in.citybus.model;

import com.google.android.gms.maps.model.LatLng;

public class RoutePoint {
    /**
     * RoutePath passes the running total of earlier segment lengths, so segments of 10 and 20 give
     * the first two points distances of 0 and 10.
     */
    private final double distance;
    private final LatLng latLng;
    private final float segmentLength;
    private final float bearing;

    public RoutePoint(double latitude, double longitude, float segmentLength, float bearing, double distance) {
        this.segmentLength = segmentLength;
        this.bearing = bearing;
        this.distance = distance;
        this.latLng = new LatLng(latitude, longitude);
    }

    static RoutePoint fromArray(float[] p, double distance) {
        // The array order is latitude, longitude, segment length and bearing. The caller
        // guarantees at least four elements.
        return new RoutePoint(p[0], p[1], p[2], p[3], distance);
    }

    public double getDistance() {
        return distance;
    }

    public float getBearing() {
        return bearing;
    }

    public float getSegmentLength() {
        return segmentLength;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
