// Stand-in for the Places SDK interface LocationRestriction: an area results must lie in.
package com.google.android.libraries.places.api.model;

public interface LocationRestriction {
}
