// Stand-in for the Google Maps SDK class GroundOverlay: an image overlay kept in the map's memory; no rendering (used by maps-utils).
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class GroundOverlay {
    private final Collection<? super GroundOverlay> map;
    private boolean visible;

    /** Made by the map from the options; {@code map} is the map's overlay set, which {@link #remove()} leaves. */
    public GroundOverlay(GroundOverlayOptions options, Collection<? super GroundOverlay> map) {
        if (options.image == null) throw new IllegalArgumentException("Options doesn't have an image specified");
        if (options.bounds == null) throw new IllegalArgumentException("Options doesn't specify a position");
        this.map = map;
        visible = options.visible;
    }

    public void remove() {
        map.remove(this);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
