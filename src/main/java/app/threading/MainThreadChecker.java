package app.threading;

import kotlin.jvm.internal.Intrinsics;

import android.os.Looper;

import j4.l_2;

import n4.c_2;

/**
 * Returns true only when the caller runs on the main looper's thread; otherwise the observer is
 * failed and false is returned.
 */
public final class MainThreadChecker {
    public static final boolean checkMainThread(l_2<?> observer) {
        Intrinsics.g(observer, "observer");
        if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            // The observer gets c_2.b() before onError, so it receives that value ahead of the
            // error.
            observer.b(c_2.b());
            Thread currentThread = Thread.currentThread();
            Intrinsics.b(currentThread, "Thread.currentThread()");
            IllegalStateException illegalStateException = new IllegalStateException("Expected to be called on the main thread but was " + currentThread.getName());
            observer.onError(illegalStateException);
            return false;
        }
        return true;
    }
}
