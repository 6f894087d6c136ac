/*
 * Flow built from a block taking a collector and a continuation; collectSafely invokes it through
 * k and returns its result when that equals I4.b_2.c(), otherwise s_2.a.
 */
package app.flow;

import F4.s_2;

final class SafeFlow<T> extends AbstractFlow<T> {
    private final Q4.p_2<FlowCollector<? super T>, H4.d_2<? super s_2>, Object> block;

    public SafeFlow(Q4.p_2<? super FlowCollector<? super T>, ? super H4.d_2<? super s_2>, ? extends Object> receiver) {
        block = (Q4.p_2<FlowCollector<? super T>, H4.d_2<? super s_2>, Object>) receiver;
    }

    @Override
    public Object collectSafely(FlowCollector<? super T> collector, H4.d_2<? super s_2> continuation) {
        Object invoke = block.k(collector, continuation);
        return invoke == I4.b_2.c() ? invoke : s_2.a;
    }
}
