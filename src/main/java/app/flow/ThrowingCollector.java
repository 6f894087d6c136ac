/*
 * Ends flow collection at the first emitted value by throwing the stored error instead of
 * accepting the value.
 */
package app.flow;

import F4.s_2;

public final class ThrowingCollector implements FlowCollector<Object> {
   /**
    * emit rethrows this value. If it is null, the rethrow raises NullPointerException instead.
    */
   public Throwable error;

   @Override
   public Object emit(Object value, H4.d_2<? super s_2> continuation) {
      // Rethrows the stored error.
      FlowKt.checkAbort(this);
      return s_2.a;
   }
}
