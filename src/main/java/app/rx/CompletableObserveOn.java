/*
 * Subscribes the source through an inner observer. That observer hands its terminal event to the
 * scheduler and then replays it downstream from run(). onSubscribe passes this observer downstream
 * as the disposable, so a downstream dispose reaches the upstream subscription or the pending
 * scheduled task. An error is kept in a field until run() delivers it.
 */
package app.rx;

import reactive.Completable;
import reactive.CompletableObserver;
import reactive.CompletableSource;
import reactive.Scheduler;
import reactive.disposables.Disposable;
import reactive.internal.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Re-emits the source's terminal event on the given scheduler. Completion and errors both arrive
 * through run().
 */
public final class CompletableObserveOn extends Completable {
    final CompletableSource source;
    final Scheduler scheduler;

    public CompletableObserveOn(CompletableSource source, Scheduler scheduler) {
        this.source = source;
        this.scheduler = scheduler;
    }

    @Override
    protected void subscribeActual(CompletableObserver observer) {
        // Nothing is scheduled at subscribe time; scheduling waits for the upstream terminal
        // event.
        source.subscribe(new ObserveOnCompletableObserver(observer, scheduler));
    }

    /**
     * The reference holds the upstream disposable first and the scheduled delivery later, so
     * dispose() cancels whichever is current.
     */
    static final class ObserveOnCompletableObserver extends AtomicReference<Disposable>
            implements CompletableObserver, Disposable, Runnable {
        final CompletableObserver downstream;
        final Scheduler scheduler;
        /**
         * When null, run() treats the event as a completion.
         */
        Throwable error;

        ObserveOnCompletableObserver(CompletableObserver downstream, Scheduler scheduler) {
            this.downstream = downstream;
            this.scheduler = scheduler;
        }

        @Override
        public void onComplete() {
            // The scheduled delivery replaces the finished upstream, so disposing after completion
            // cancels the pending onComplete.
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // setOnce rejects a second upstream, so downstream gets onSubscribe at most once.
            if (DisposableHelper.setOnce(this, disposable)) {
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            // Cancels whatever the reference holds at the time: the upstream subscription or the
            // scheduled delivery.
            DisposableHelper.dispose(this);
        }

        @Override
        public void onError(Throwable e) {
            // The error is stored before scheduling so run() finds it. run() clears it after
            // reading.
            error = e;
            DisposableHelper.replace(this, scheduler.scheduleDirect(this));
        }

        @Override
        public void run() {
            // The error is read into a local once, so the null check and the delivery use the same
            // value.
            Throwable e = error;
            if (e != null) {
                error = null;
                downstream.onError(e);
            } else {
                // A null error means the upstream completed.
                downstream.onComplete();
            }
        }
    }
}
