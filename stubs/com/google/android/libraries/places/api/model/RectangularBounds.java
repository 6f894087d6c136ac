// Stand-in for the Places SDK class RectangularBounds: a latitude/longitude rectangle used to restrict results.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class RectangularBounds implements LocationRestriction {
    private final LatLng southwest;
    private final LatLng northeast;

    private RectangularBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /** Checked as LatLngBounds checks: the south may not lie north of the north. */
    public static RectangularBounds newInstance(LatLng southwest, LatLng northeast) {
        LatLngBounds bounds = new LatLngBounds(southwest, northeast);
        return new RectangularBounds(bounds.southwest, bounds.northeast);
    }

    public LatLng getSouthwest() {
        return southwest;
    }

    public LatLng getNortheast() {
        return northeast;
    }
}
