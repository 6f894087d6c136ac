/*
 * Every method is empty, so calls record nothing and cost only the evaluation of their arguments.
 */
package app.pool;

/**
 * No-op tracing hooks.
 */
public final class TraceSections {

    public static void beginSection(String name) {
    }

    public static void beginSectionWith(String name, Object arg) {
    }

    public static void beginSectionWithArgs(String name, Object arg1, Object arg2, Object arg3) {
    }

    public static void endSection() {
    }
}
