// Stand-in for the Google Maps SDK class Tile: an encoded tile image with its size (for maps-utils' tile providers).
package com.google.android.gms.maps.model;

public final class Tile {
    public final int width;
    public final int height;
    public final byte[] data;

    public Tile(int width, int height, byte[] data) {
        this.width = width;
        this.height = height;
        this.data = data;
    }
}
