/*
 * Keeps one collector's wake-up state in a volatile field changed through an atomic updater.
 * resumePending turns NONE into PENDING, or swaps a suspended continuation for NONE and resumes
 * it. await stores its continuation in place of NONE, and takePending resets to NONE and reports
 * whether PENDING was set.
 */
package app.flow;

import F4.s_2;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Slot of a collector: its state is null while the slot is free, otherwise NONE, PENDING
 * or the suspended continuation.
 */
final class StateFlowSlot extends e5.d_2<StateFlowImpl<?>> {
   private volatile Object _state;
   /**
    * Built in the static block for the _state field.
    */
   private static final AtomicReferenceFieldUpdater updater;

   public StateFlowSlot() {}

   public static final AtomicReferenceFieldUpdater getState() {
      return updater;
   }

   @Override
   public boolean a(StateFlowImpl<?> flow) {
      // A non-null state means the slot is taken, so the request is refused; a free slot is marked
      // NONE.
      if (updater.get(this) != null) {
          return false;
      }
      _state = StateFlowKt.getNone();
      return true;
   }

   @Override
   public H4.d_2<s_2>[] b(StateFlowImpl<?> flow) {
      _state = null;
      return e5.c_2.a;
   }

   public final void resumePending() {
      while(true) {
         Object state;
         state = updater.get(this);
         if (state == null || state == StateFlowKt.getPending()) {
            return;
         }

         // Each compare-and-set retries the loop if another thread changed the state in between,
         // so only the thread that swapped a continuation out resumes it.
         if (state != StateFlowKt.getNone()) {
            if (updater.compareAndSet(this, state, StateFlowKt.getNone())) {
               H4.d_2 continuation = (a5.m_2)state;
               F4.m_2.a_2 companion = F4.m_2.l;
               continuation.g(F4.m_2.a(s_2.a));
               return;
            }
         } else if (updater.compareAndSet(this, state, StateFlowKt.getPending())) {
            return;
         }
      }
   }

   public final boolean takePending() {
      // getAndSet clears the flag atomically, so a PENDING left by resumePending is reported true
      // once and a second call returns false.
      Object state = updater.getAndSet(this, StateFlowKt.getNone());
      R4.k_2.c(state);
      return state == StateFlowKt.getPending();
   }

   public final Object await(H4.d_2<? super s_2> continuation) {
      a5.m_2 cancellable = new a5.m_2<>(I4.b_2.b(continuation), 1);
      cancellable.C();
      // Fails when the state is not NONE, for example PENDING set by resumePending, and the
      // continuation is then resumed at once instead of waiting.
      if (!getState().compareAndSet(this, StateFlowKt.getNone(), cancellable)) {
         F4.m_2.a_2 companion = F4.m_2.l;
         cancellable.g(F4.m_2.a(s_2.a));
      }

      Object result = cancellable.z();
      if (result == I4.b_2.c()) {
         J4.h_2.c(continuation);
      }
      return result == I4.b_2.c() ? result : s_2.a;
   }

   static {
      Class clazz = StateFlowSlot.class;
      // The name string must match a volatile Object field of this class, or newUpdater throws.
      AtomicReferenceFieldUpdater fieldUpdater = AtomicReferenceFieldUpdater.newUpdater(clazz, Object.class, "_state");
      updater = fieldUpdater;
   }
}
