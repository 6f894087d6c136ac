package app.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;

import a5.D0_2;
import a5.T_2;

public abstract class DispatcherBase extends D0_2 implements T_2 {
    private DispatcherBase() {
    }

    /**
     * Public entry point for subclasses; the marker argument is ignored and only the private
     * constructor runs.
     */
    public DispatcherBase(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
