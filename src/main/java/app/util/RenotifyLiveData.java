package app.util;

import androidx.lifecycle.LiveData;

/**
 * Lets the current value be sent to observers again without changing it.
 */
public class RenotifyLiveData<T> extends LiveData<T> {
    public RenotifyLiveData(T value) {
        m(value);
    }

    @Override
    public T e() {
        return super.e();
    }

    @Override
    public void k(T value) {
        super.k(value);
    }

    @Override
    public void m(T value) {
        super.m(value);
    }

    public void renotify() {
        super.m(super.e());
    }
}
