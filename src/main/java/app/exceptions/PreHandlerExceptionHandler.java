/*
 * Coroutine exception handler that, on API levels 26 and 27 only, passes each coroutine exception
 * to the platform's uncaught-exception pre-handler, reached by reflection on Thread. The lookup of
 * the static getter runs on first use and its result is cached in a volatile field. Each later
 * call to handleException invokes the getter again to fetch the current pre-handler.
 */
package app.exceptions;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineExceptionHandler;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class PreHandlerExceptionHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    // Holds "this" until the reflective lookup has been done once
    private volatile Object _preHandler = this;

    public PreHandlerExceptionHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    /**
     * Returns the cached Method, or null when the lookup threw or the method is not public static.
     * The sentinel value this means the lookup has not run yet, so every outcome is cached, null
     * included.
     */
    private final Method getPreHandler() {
        Object obj = this._preHandler;
        if (obj == this) {
            Method method2 = null;
            try {
                Method declaredMethod = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler", null);
                if (Modifier.isPublic(declaredMethod.getModifiers()) && Modifier.isStatic(declaredMethod.getModifiers())) {
                    method2 = declaredMethod;
                }
            } catch (Throwable th) {
                // no pre-handler available on this platform
            }
            this._preHandler = method2;
            return method2;
        }
        return (Method) obj;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        // Only API 26 and 27 go on; every other level returns before any reflection is done.
        if (Build.VERSION.SDK_INT < 26 || Build.VERSION.SDK_INT >= 28) {
            return;
        }
        Method preHandler = getPreHandler();
        Object invoke;
        try {
            // The static getter is invoked with no receiver, and access or invocation failures are
            // rethrown wrapped in RuntimeException.
            invoke = preHandler != null ? preHandler.invoke(null, null) : null;
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
        if (!(invoke instanceof Thread.UncaughtExceptionHandler)) {
            invoke = null;
        }
        Thread.UncaughtExceptionHandler uncaughtExceptionHandler = (Thread.UncaughtExceptionHandler) invoke;
        if (uncaughtExceptionHandler != null) {
            uncaughtExceptionHandler.uncaughtException(Thread.currentThread(), exception);
        }
    }
}
