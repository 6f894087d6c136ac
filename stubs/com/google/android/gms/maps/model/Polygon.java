// Stand-in for the Google Maps SDK class Polygon: a polygon kept in the map's memory; no rendering (used by maps-utils).
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Polygon {
    private final Collection<? super Polygon> map;
    private float zIndex;
    private boolean visible;
    private boolean clickable;

    /** Made by the map from the options; {@code map} is the map's polygon set, which {@link #remove()} leaves. */
    public Polygon(PolygonOptions options, Collection<? super Polygon> map) {
        this.map = map;
        zIndex = options.zIndex;
        visible = options.visible;
        clickable = options.clickable;
    }

    public void remove() {
        map.remove(this);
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
