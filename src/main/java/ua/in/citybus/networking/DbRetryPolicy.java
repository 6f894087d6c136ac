package ua.in.citybus.networking;

import j4.h_2;
import j4.k_2;

import p4.f_2;

// Passes each error on for a retry until three retries are used up, then fails
class DbRetryPolicy implements f_2<Throwable, k_2<? extends Throwable>> {
    final CityUpdateManager owner;
    int retryCount;

    DbRetryPolicy(CityUpdateManager owner) {
        this.owner = owner;
        retryCount = 0;
    }

    @Override
    public k_2<? extends Throwable> apply(Throwable throwable) {
        // Calls 1 to 3 return the error to trigger a retry; the fourth fails the stream.
        return retryCount++ < 3 ? h_2.B(throwable) : h_2.q(throwable);
    }
}
