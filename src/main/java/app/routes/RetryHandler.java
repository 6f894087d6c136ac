package app.routes;

import androidx.annotation.NonNull;

import p4.f_2;

/**
 * Retries a failed request up to three times, then passes the error on.
 */
class RetryHandler implements f_2<Throwable, j4.k_2<? extends Throwable>> {
    int attempts;
    final RoutesViewModel viewModel;

    RetryHandler(RoutesViewModel viewModel) {
        this.viewModel = viewModel;
        this.attempts = 0;
    }

    @Override
    public j4.k_2<? extends Throwable> apply(@NonNull Throwable e) {
        // Post-increment: attempts 0, 1 and 2 retry, the fourth failure is emitted as the error.
        return attempts++ >= 3 ? j4.h_2.q(e) : j4.h_2.B(e);
    }
}
