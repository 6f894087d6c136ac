package app.functional;

/**
 * Marker for an element that takes values.
 *
 * @param <T> consumed value type
 */
public interface ValueConsumer<T> extends Value<T> {
}
