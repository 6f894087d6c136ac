// Stand-in for the Google Maps SDK class Polyline: a line kept in the map's memory; no rendering.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Points are fixed at creation in this stub, which has no setPoints, unlike the SDK's Polyline.
 */
public final class Polyline {
    private final Collection<? super Polyline> map;
    private final List<LatLng> points;
    private int color;
    private float zIndex;
    private boolean visible;
    private boolean clickable;

    /** Made by the map from the options; {@code map} is the map's polyline set, which {@link #remove()} leaves. */
    public Polyline(PolylineOptions options, Collection<? super Polyline> map) {
        this.map = map;
        points = new ArrayList<>(options.points);
        color = options.color;
        zIndex = options.zIndex;
        visible = options.visible;
        clickable = options.clickable;
    }

    public void remove() {
        map.remove(this);
    }

    /** A copy of the points, as in the SDK. */
    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }
}
