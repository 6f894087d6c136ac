package app.flow;

import F4.s_2;

public interface FlowCollector<T> {
    /**
     * ThrowingCollector implements this so that emit rethrows its stored error.
     */
    Object emit(T value, H4.d_2<? super s_2> continuation);
}
