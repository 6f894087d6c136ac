package app.routes;

import androidx.annotation.NonNull;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * Retries a failed request up to three times, then passes the error on.
 */
class RetryHandler implements Function<Throwable, ObservableSource<? extends Throwable>> {
    int attempts;
    final RoutesViewModel viewModel;

    RetryHandler(RoutesViewModel viewModel) {
        this.viewModel = viewModel;
        this.attempts = 0;
    }

    @Override
    public ObservableSource<? extends Throwable> apply(@NonNull Throwable e) {
        // Post-increment: attempts 0, 1 and 2 retry, the fourth failure is emitted as the error.
        return attempts++ >= 3 ? Observable.error(e) : Observable.just(e);
    }
}
