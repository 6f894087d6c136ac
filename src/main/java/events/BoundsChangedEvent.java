/*
 * Immutable message whose three final fields are set only by the constructor and read directly by
 * receivers.
 */
package events;

import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Posted when the tracking map came to rest: its visible bounds, whether vehicles are clipped to
 * them, and whether the user moved the map away from their location.
 */
public class BoundsChangedEvent {
    public final LatLngBounds bounds;
    public final boolean hasBounds;
    public final boolean fromUser;

    public BoundsChangedEvent(LatLngBounds bounds, boolean hasBounds, boolean fromUser) {
        this.bounds = bounds;
        this.hasBounds = hasBounds;
        this.fromUser = fromUser;
    }
}
