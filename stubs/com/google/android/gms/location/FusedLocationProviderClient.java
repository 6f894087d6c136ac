// Stand-in for play-services-location's FusedLocationProviderClient: the last known location as a completed Task.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.tasks.Task;

public interface FusedLocationProviderClient {
    Task<Location> getLastLocation();
}
