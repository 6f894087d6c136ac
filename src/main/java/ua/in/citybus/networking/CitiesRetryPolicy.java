package ua.in.citybus.networking;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

import io.reactivex.functions.Function;

// Passes each error on for a retry until three retries are used up, then fails
class CitiesRetryPolicy implements Function<Throwable, ObservableSource<? extends Throwable>> {
    final CityUpdateManager owner;
    int retryCount;

    CitiesRetryPolicy(CityUpdateManager owner) {
        this.owner = owner;
        retryCount = 0;
    }

    @Override
    public ObservableSource<? extends Throwable> apply(Throwable throwable) {
        // Calls 1 to 3 return the error to trigger a retry; the fourth fails the stream.
        return retryCount++ < 3 ? Observable.just(throwable) : Observable.error(throwable);
    }
}
