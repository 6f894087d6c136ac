/*
 * Holds the selected route ids and returns the very list it was given, so changes made to it by
 * either side are shared.
 */
package events;

import java.util.ArrayList;

/**
 * Posted with the ids of the routes selected for tracking.
 */
public class RoutesSelectedEvent {
    private final ArrayList<Long> routeIds;

    public RoutesSelectedEvent(ArrayList<Long> routeIds) {
        this.routeIds = routeIds;
    }

    public ArrayList<Long> getRouteIds() {
        return routeIds;
    }
}
