// Stand-in for play-services-location's LocationServices: clients that answer from Android's LocationManager (no Play services here).
package com.google.android.gms.location;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LocationServices {
    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Activity activity) {
        return getFusedLocationProviderClient((Context) activity);
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        return () -> lastLocation(manager);
    }

    public static SettingsClient getSettingsClient(Activity activity) {
        Context context = activity.getApplicationContext();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return request -> checkLocationSettings(context, manager, request);
    }

    /** The last GPS fix, else the last network one, else null; without the location permission the task fails. */
    private static Task<Location> lastLocation(LocationManager manager) {
        try {
            Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            return Tasks.forResult(location);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * High accuracy needs the GPS provider on, any other request some provider on. Otherwise the task fails,
     * as with Play services, with a ResolvableApiException whose resolution opens the location settings.
     */
    private static Task<LocationSettingsResponse> checkLocationSettings(Context context, LocationManager manager, LocationSettingsRequest request) {
        boolean gps = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (request.needsHighAccuracy() ? gps : gps || network) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        // The real SettingsClient's resolution shows a Play services dialog that turns location on
        // in place, whereas this one opens the system location settings screen.
        Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        PendingIntent resolution = PendingIntent.getActivity(context, 0, settings, PendingIntent.FLAG_IMMUTABLE);
        return Tasks.forException(new ResolvableApiException(
                new Status(CommonStatusCodes.RESOLUTION_REQUIRED, "location settings are not satisfied", resolution)));
    }
}
