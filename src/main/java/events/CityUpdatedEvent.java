package events;

/**
 * Posted when the selected city's record or the remote config changed.
 */
public class CityUpdatedEvent {
}
