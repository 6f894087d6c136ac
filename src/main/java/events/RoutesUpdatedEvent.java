/*
 * Holds the list of changed route ids exactly as given to its constructor.
 */
package events;

import java.util.List;

/**
 * Posted with the ids of the routes whose data changed.
 */
public class RoutesUpdatedEvent {
    private final List<Long> routeIds;

    public RoutesUpdatedEvent(List<Long> routeIds) {
        this.routeIds = routeIds;
    }
}
