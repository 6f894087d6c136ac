// Stand-in for the Google Maps SDK class Projection: Web-Mercator maths over the camera and the map view size; no rendering.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;
    /** Tiles are 256 dp wide: the world is 256 dp across at zoom 0. */
    private static final double TILE_DP = 256.0;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double centerX;
    private final double centerY;
    private final double worldSize;

    /** A snapshot for a {@code width} x {@code height} px view whose camera target sits in the middle of the padded area. */
    Projection(CameraPosition camera, int width, int height, float density, int left, int top, int right, int bottom) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        centerX = (left + width - right) / 2.0;
        centerY = (top + height - bottom) / 2.0;
        worldSize = TILE_DP * density * Math.pow(2.0, camera.zoom);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreen(0, height);
        LatLng nearRight = fromScreen(width, height);
        LatLng farLeft = fromScreen(0, 0);
        LatLng farRight = fromScreen(width, 0);
        LatLngBounds bounds = LatLngBounds.builder()
                .include(nearLeft).include(nearRight).include(farLeft).include(farRight).build();
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }

    /** The point under a screen pixel: the offset from the camera target is turned by the bearing, then scaled to the world. */
    private LatLng fromScreen(double x, double y) {
        // Tilt is ignored, so the visible region stays a rectangle turned only by the bearing,
        // whereas in the real SDK a tilted camera widens the far edge.
        double dx = x - centerX;
        double dy = y - centerY;
        double bearing = Math.toRadians(camera.bearing);
        double worldX = dx * Math.cos(bearing) - dy * Math.sin(bearing);
        double worldY = dx * Math.sin(bearing) + dy * Math.cos(bearing);
        return fromWorld(worldX(camera.target.longitude) + worldX / worldSize,
                worldY(camera.target.latitude) + worldY / worldSize);
    }

    /** The camera that shows {@code bounds} inside {@code width} x {@code height} px less {@code padding} on every side. */
    static CameraPosition fit(LatLngBounds bounds, int width, int height, int padding, float density) {
        double west = worldX(bounds.southwest.longitude);
        double east = worldX(bounds.northeast.longitude);
        if (east < west) east += 1.0;
        double north = worldY(bounds.northeast.latitude);
        double south = worldY(bounds.southwest.latitude);
        double availableX = Math.max(1, width - 2 * padding);
        double availableY = Math.max(1, height - 2 * padding);
        double zoomX = east > west ? log2(availableX / ((east - west) * TILE_DP * density)) : MAX_ZOOM;
        double zoomY = south > north ? log2(availableY / ((south - north) * TILE_DP * density)) : MAX_ZOOM;
        return new CameraPosition(fromWorld((west + east) / 2.0, (north + south) / 2.0),
                clampZoom((float) Math.min(zoomX, zoomY)), 0.0f, 0.0f);
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    /** Longitude to the world's x in [0, 1), west to east. */
    private static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to the world's y in [0, 1], north to south (Web Mercator). */
    private static double worldY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1.0 + sin) / (1.0 - sin)) / (4.0 * Math.PI);
    }

    private static LatLng fromWorld(double x, double y) {
        double clampedY = Math.max(0.0, Math.min(1.0, y));
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1.0 - 2.0 * clampedY))));
        return new LatLng(latitude, x * 360.0 - 180.0);
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2.0);
    }
}
