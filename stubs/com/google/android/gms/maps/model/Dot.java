// Stand-in for the Google Maps SDK class Dot: a dot in a stroke pattern.
package com.google.android.gms.maps.model;

public final class Dot extends PatternItem {
    @Override
    public String toString() {
        return "[Dot]";
    }
}
