// Stand-in for the Google Maps SDK class Marker: a marker kept in the map's memory; no rendering.
package com.google.android.gms.maps.model;

import java.util.Collection;

public class Marker {
    private final Collection<? super Marker> map;
    private LatLng position;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;
    private Object tag;
    private float alpha;
    private float zIndex;
    private boolean visible;
    private boolean flat;
    /**
     * Fixed at creation, since this stub has no setDraggable, which the SDK's Marker has.
     */
    private final boolean draggable;
    private boolean infoWindowShown;

    /** Made by the map from the options; {@code map} is the map's marker set, which {@link #remove()} leaves. */
    public Marker(MarkerOptions options, Collection<? super Marker> map) {
        if (options.position == null) throw new IllegalArgumentException("no position is set");
        this.map = map;
        position = options.position;
        icon = options.icon;
        title = options.title;
        snippet = options.snippet;
        alpha = options.alpha;
        zIndex = options.zIndex;
        visible = options.visible;
        flat = options.flat;
        draggable = options.draggable;
    }

    public void remove() {
        map.remove(this);
        infoWindowShown = false;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        this.position = position;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public float getZIndex() {
        return zIndex;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) infoWindowShown = false;
    }

    public void setFlat(boolean flat) {
        this.flat = flat;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /** As in the SDK, only a visible marker that is still on the map shows its info window. */
    public void showInfoWindow() {
        infoWindowShown = visible && map.contains(this);
    }

    /**
     * Here only remove and setVisible(false) clear this flag; the SDK's Marker also has
     * hideInfoWindow, which this stub lacks.
     */
    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}
