// Stand-in for the Google Maps SDK class CameraUpdateFactory: builds camera changes over the current camera and map size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        if (position == null) throw new NullPointerException("CameraPosition must not be null");
        return new CameraUpdate(map -> position);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        if (latLng == null) throw new NullPointerException("latLng must not be null");
        return new CameraUpdate(map -> {
            CameraPosition camera = map.getCameraPosition();
            return new CameraPosition(latLng, camera.zoom, camera.tilt, camera.bearing);
        });
    }

    /** Fits the bounds into the map view (less the map's own padding); bearing and tilt become 0. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        if (bounds == null) throw new NullPointerException("bounds must not be null");
        // Before the map view is laid out, this uses the screen size, whereas the real SDK throws
        // IllegalStateException for this update.
        return new CameraUpdate(map -> Projection.fit(bounds, map.paddedWidth(), map.paddedHeight(), padding, map.density()));
    }

    /** Fits the bounds into a width x height area; bearing and tilt become 0. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        if (bounds == null) throw new NullPointerException("bounds must not be null");
        return new CameraUpdate(map -> Projection.fit(bounds, width, height, padding, map.density()));
    }

    public static CameraUpdate zoomIn() {
        return zoomBy(1.0f);
    }

    public static CameraUpdate zoomOut() {
        return zoomBy(-1.0f);
    }

    private static CameraUpdate zoomBy(float amount) {
        return new CameraUpdate(map -> {
            CameraPosition camera = map.getCameraPosition();
            return new CameraPosition(camera.target, camera.zoom + amount, camera.tilt, camera.bearing);
        });
    }
}
