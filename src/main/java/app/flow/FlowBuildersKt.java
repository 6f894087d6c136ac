/*
 * Wraps a collector-and-continuation block in a SafeFlow; FlowKt.flow calls it.
 */
package app.flow;

import F4.s_2;

final class FlowBuildersKt {
    public static final <T> Flow<T> safeFlow(Q4.p_2<? super FlowCollector<? super T>, ? super H4.d_2<? super s_2>, ? extends Object> block) {
        return new SafeFlow<>(block);
    }
}
