// Stand-in for play-services-location's LocationSettingsResponse: the answer when the location settings are satisfied.
package com.google.android.gms.location;

public class LocationSettingsResponse {
    LocationSettingsResponse() {
    }
}
