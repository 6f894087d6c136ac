/*
 * Combines a value-consumer marker with a callback and hands out the produced value through get.
 */
package app.functional;

import app.callback.Callback;

/**
 * Provider of results.
 */
public interface ValueSupplier<V> extends ValueConsumer<V>, Callback<V> {
    V get();
}
