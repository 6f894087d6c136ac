/*
 * Collector whose emit never returns normally: never runs throw null, which raises a
 * NullPointerException.
 */
package app.flow;

import F4.s_2;

public final class NeverCollector<T> implements FlowCollector<T> {
   public final Object never(H4.d_2<? super s_2> continuation) {
      throw null;
   }

   @Override
   public Object emit(T value, H4.d_2<? super s_2> continuation) {
      return never(continuation);
   }
}
