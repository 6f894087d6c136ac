// Stand-in for the Google Maps SDK class Circle: a circle kept in the map's memory; no rendering.
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * Unlike the SDK's Circle, which has getters such as getCenter and getRadius, this stub only
 * stores what it is given and never reads it back.
 */
public final class Circle {
    private final Collection<? super Circle> map;
    private LatLng center;
    private double radius;
    private boolean visible = true;

    /** Made by the map from the options; {@code map} is the map's circle set, which {@link #remove()} leaves. */
    public Circle(CircleOptions options, Collection<? super Circle> map) {
        if (options.center == null) throw new IllegalArgumentException("no center is set");
        this.map = map;
        center = options.center;
        radius = options.radius;
    }

    public void remove() {
        map.remove(this);
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
