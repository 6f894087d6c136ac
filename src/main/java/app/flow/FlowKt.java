/*
 * Public entry points of the flow package, each handing its arguments to one helper. flow builds a
 * SafeFlow, checkAbort and emitAll run the abort check, and first and filter forward to FirstKt
 * and FilterKt.
 */
package app.flow;

import F4.s_2;

public final class FlowKt {
    public static final <T> Flow<T> flow(Q4.p_2<
                ? super FlowCollector<? super T>,
                ? super H4.d_2<? super s_2>,
                ? extends Object
            > block) {
        return FlowBuildersKt.safeFlow(block);
    }

    /**
     * Throws the stored error when collector is a ThrowingCollector and does nothing otherwise.
     */
    public static final void checkAbort(FlowCollector<?> collector) {
        FlowExceptionsKt.rethrowAbort(collector);
    }

    public static final <T> Object emitAll(FlowCollector<? super T> collector, Flow<? extends T> flow, H4.d_2<? super s_2> continuation) {
        // Through collectFrom, a ThrowingCollector throws its error before flow is collected at
        // all.
        return CollectKt.collectFrom(collector, flow, continuation);
    }

    public static final <T> Object first(
        Flow<? extends T> intermediateType,
        H4.d_2<? super T> continuation) {
        return FirstKt.first(intermediateType, continuation);
    }

    public static final <T> Flow<T> filter(
        Flow<? extends T> intermediateType,
        Q4.p_2<? super T, ? super H4.d_2<? super Boolean>, ? extends Object> predicate) {
        return FilterKt.filter(intermediateType, predicate);
    }
}
