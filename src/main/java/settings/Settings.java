/*
 * Reads and writes user state through the application. The default stop comes from the stop
 * database and the saved map camera, and route selection is passed on to CityBusApplication.
 */
package settings;

import java.util.ArrayList;

import app.util.AppPreferences;

import ua.in.citybus.CityBusApplication;
import ua.in.citybus.model.Stop;

/**
 * User-state facade over the application.
 */
public class Settings {

    /**
     * The stop the stops tutorial shows: the one nearest the map camera, else the city's first stop.
     */
    public long getDefaultStopId() {
        Stop stop = CityBusApplication.getDatabase().findNearestStop(AppPreferences.getMapCameraPosition().target);
        return stop != null ? stop.getId() : CityBusApplication.getDatabase().getAllStops().get(0).getId();
    }

    public void setSelectedRoutes(ArrayList<Long> routes) {
        CityBusApplication.getInstance().setSelectedRoutes(routes);
    }
}
