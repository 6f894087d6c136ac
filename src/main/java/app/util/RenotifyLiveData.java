/*
 * LiveData that can re-deliver its current value to observers through renotify, without changing
 * the value.
 */
package app.util;

import androidx.lifecycle.LiveData;

public class RenotifyLiveData<T> extends LiveData<T> {
    public RenotifyLiveData(T value) {
        setValue(value);
    }

    @Override
    public T getValue() {
        return super.getValue();
    }

    @Override
    public void postValue(T value) {
        super.postValue(value);
    }

    @Override
    public void setValue(T value) {
        super.setValue(value);
    }

    /**
     * Must run on the main thread, because it calls setValue.
     */
    public void renotify() {
        super.setValue(super.getValue());
    }
}
