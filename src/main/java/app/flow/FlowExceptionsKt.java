/*
 * Throws a ThrowingCollector's stored error as is; any other collector passes through.
 */
package app.flow;

final class FlowExceptionsKt {
    public static final void rethrowAbort(FlowCollector<?> collector) {
        try {
            if (collector instanceof ThrowingCollector) {
                throw ((ThrowingCollector) collector).error;
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * The erased cast lets checked Throwables escape unwrapped and undeclared.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
