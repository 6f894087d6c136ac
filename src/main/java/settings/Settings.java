package settings;

import java.util.ArrayList;

import ua.in.citybus.CityBusApplication;

/**
 * User-state facade over the application.
 */
public class Settings {

    public void setSelectedRoutes(ArrayList<Long> routes) {
        CityBusApplication.getInstance().setSelectedRoutes(routes);
    }
}
