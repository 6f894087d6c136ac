/*
 * Creates StateFlowImpl instances, putting e5.h_2.a in place of a null initial value, and holds
 * the NONE and PENDING markers that StateFlowSlot compares by identity.
 */
package app.flow;

import f5.F_2;

public final class StateFlowKt {
   private static final F_2 NONE;
   private static final F_2 PENDING;

   public static final <T> MutableStateFlow<T> MutableStateFlow(T value) {
      return new StateFlowImpl<T>((T)(value == null ? e5.h_2.a : value));
   }

   public static final F_2 getNone() {
      return NONE;
   }

   public static final F_2 getPending() {
      return PENDING;
   }

   static {
      NONE = new F_2("NONE");
      PENDING = new F_2("PENDING");
   }
}
