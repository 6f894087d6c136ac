package events;

/**
 * Posted when downloaded data or the config changed.
 */
public class ConfigChangedEvent {
}
