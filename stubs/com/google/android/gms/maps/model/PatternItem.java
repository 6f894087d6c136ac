// Stand-in for the Google Maps SDK class PatternItem: one element of a stroke pattern (dot, dash or gap).
package com.google.android.gms.maps.model;

public class PatternItem {
    PatternItem() {
    }
}
