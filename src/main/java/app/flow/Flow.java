/*
 * Source of values that pushes them into a FlowCollector through collect.
 */
package app.flow;

import F4.s_2;

public interface Flow<T> {
    Object collect(FlowCollector<? super T> collector, H4.d_2<? super s_2> continuation);
}
