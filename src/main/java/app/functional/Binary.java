package app.functional;

import app.callback.BinaryFunction;

/**
 * A value calculated from a left part and a right part.
 *
 * @param <D> left part
 * @param <E> right part
 * @param <V> result value
 */
public interface Binary<D, E, V> extends ValueConsumer<V>, BinaryFunction<D, E, V> {

    /**
     * Computes the result from the left and right parts.
     */
    V apply(D d, E e);

    /**
     * Function form of a binary operation.
     *
     * @param <D> left part
     * @param <E> right part
     * @param <V> result value
     */
    interface BoundFunction<D, E, V> extends ValueSource, BinaryFunction<D, E, V> {
    }

    /**
     * Exposes this operation as a BoundFunction, which is also a ValueSource.
     */
    BoundFunction<D, E, V> asFunction();

}
