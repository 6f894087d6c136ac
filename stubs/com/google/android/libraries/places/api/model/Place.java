// Stand-in for the Places SDK class Place: the details of a place that were asked for.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

/**
 * Holds only a position: unlike the SDK's Place there is no getName, so the NAME field has nowhere
 * to go.
 */
public final class Place {
    private final LatLng latLng;

    private Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Null unless {@link Field#LAT_LNG} was asked for. */
    public LatLng getLatLng() {
        return latLng;
    }

    public enum Field {
        NAME,
        LAT_LNG
    }

    public static final class Builder {
        private LatLng latLng;

        public Builder setLatLng(LatLng latLng) {
            this.latLng = latLng;
            return this;
        }

        public Place build() {
            return new Place(latLng);
        }
    }
}
