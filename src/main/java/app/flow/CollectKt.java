/*
 * Runs FlowKt.checkAbort on the collector, then collects flow into it, mapping any result other
 * than I4.b_2.c() to s_2.a.
 */
package app.flow;

import F4.s_2;

final class CollectKt {
    public static final <T> Object collectFrom(FlowCollector<? super T> collector, Flow<? extends T> flow, H4.d_2<? super s_2> continuation) {
        FlowKt.checkAbort(collector);
        Object collect = flow.collect(collector, continuation);
        return collect == I4.b_2.c() ? collect : s_2.a;
    }
}
