/*
 * Guards RxJava observers that must be used on the Android main thread. It returns true when the
 * current looper is the main looper. Otherwise it fails the observer, and the false result tells
 * the caller to stop.
 */
package app.threading;

import kotlin.jvm.internal.Intrinsics;

import android.os.Looper;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposables;

public final class MainThreadChecker {
    public static final boolean checkMainThread(Observer<?> observer) {
        Intrinsics.checkParameterIsNotNull(observer, "observer");
        if (!Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper())) {
            // The observer gets an empty Disposable before onError, so it receives that ahead of the
            // error.
            observer.onSubscribe(Disposables.empty());
            Thread currentThread = Thread.currentThread();
            Intrinsics.checkExpressionValueIsNotNull(currentThread, "Thread.currentThread()");
            // The message names the calling thread, for example "Expected to be called on the main
            // thread but was worker-1".
            IllegalStateException illegalStateException = new IllegalStateException("Expected to be called on the main thread but was " + currentThread.getName());
            observer.onError(illegalStateException);
            return false;
        }
        return true;
    }
}
