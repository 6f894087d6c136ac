package app.functional;

/**
 * Marker for a value of some type.
 *
 * @param <R> a value type
 */
public interface Value<R> {
}
