/*
 * Event whose receivers read the removed stop ids straight from the public field.
 */
package events;

import java.util.ArrayList;
import java.util.List;

/**
 * Posted after a city data update with the ids of the stops it removed (a copy, never null).
 */
public class DbUpdateEvent {
    public final List<Long> ids;

    public DbUpdateEvent(List<Long> ids) {
        // A null argument yields an empty list, so receivers can iterate ids without a null check.
        this.ids = ids == null ? new ArrayList<>() : new ArrayList<>(ids);
    }
}
