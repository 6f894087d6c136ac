/*
 * Abstract main coroutine dispatcher that also implements Delay; its one public constructor takes
 * a Kotlin default-constructor marker and calls the private one.
 */
package app.exceptions;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.Delay;

public abstract class DispatcherBase extends MainCoroutineDispatcher implements Delay {
    private DispatcherBase() {
    }

    public DispatcherBase(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }
}
