/*
 * Signals onSubscribe downstream first, then schedules a TimerObserver on the scheduler, which
 * calls onComplete after the delay. The TimerObserver is both the downstream disposable and the
 * holder of the scheduled task. Disposing it cancels the task, even when the dispose comes before
 * the task exists.
 */
package app.rx;

import reactive.Completable;
import reactive.CompletableObserver;
import reactive.Scheduler;
import reactive.disposables.Disposable;
import reactive.internal.DisposableHelper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Completes once after delay in unit on the scheduler. It never signals an error.
 */
public final class CompletableTimer extends Completable {
    final long delay;
    final TimeUnit unit;
    final Scheduler scheduler;

    public CompletableTimer(long delay, TimeUnit unit, Scheduler scheduler) {
        this.delay = delay;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        TimerObserver timerObserver = new TimerObserver(observer);
        // Downstream receives the disposable before scheduling, so it can dispose before the timer
        // exists.
        observer.onSubscribe(timerObserver);
        // If dispose already ran, replace meets the disposed marker and cancels this newly
        // scheduled task.
        timerObserver.setDisposable(scheduler.scheduleDirect(timerObserver, delay, unit));
    }

    /**
     * Holds the scheduled task in its reference so dispose() can cancel it.
     */
    static final class TimerObserver extends AtomicReference<Disposable>
            implements Disposable, Runnable {
        final CompletableObserver downstream;

        TimerObserver(CompletableObserver downstream) {
            this.downstream = downstream;
        }

        void setDisposable(Disposable disposable) {
            // replace stores the task without disposing any earlier value, unless the reference is
            // already disposed.
            DisposableHelper.replace(this, disposable);
        }

        @Override
        public void dispose() {
            // Marks the reference disposed and cancels the scheduled task if one is set.
            DisposableHelper.dispose(this);
        }

        @Override
        public void run() {
            // Runs on the scheduler after the delay and only completes; no error path exists.
            downstream.onComplete();
        }
    }
}
