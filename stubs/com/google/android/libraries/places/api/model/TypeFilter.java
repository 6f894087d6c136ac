// Stand-in for the Places SDK enum TypeFilter: the kind of place autocomplete should return.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    /**
     * The SDK enum also has CITIES, ESTABLISHMENT, GEOCODE and REGIONS.
     */
    ADDRESS
}
