/*
 * Immutable status message for the vehicle feed; receivers read status and firstResponse straight
 * from the public fields.
 */
package events;

/**
 * Posted by the vehicle poller with the feed status: 1 loading, 200 data, 204 empty, 408 request
 * error, 503 server error.
 */
public class BusesUpdateEvent {
    public final int status;
    /**
     * True for the first response after (re)starting, when the markers are not animated in.
     */
    public final boolean firstResponse;

    public BusesUpdateEvent(int status) {
        // Defaults firstResponse to false.
        this(status, false);
    }

    public BusesUpdateEvent(int status, boolean firstResponse) {
        this.status = status;
        this.firstResponse = firstResponse;
    }
}
