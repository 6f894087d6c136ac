/*
 * Lazy iterator whose subclasses supply elements through computeNext, calling done() to mark the
 * end; hasNext computes at most one element ahead and next hands it out.
 */
package ads.ipc;

import java.util.Iterator;
import java.util.NoSuchElementException;

abstract class ReadOnceIterator<T> implements Iterator<T> {

    // 1: value ready, 2: not yet computed, 3: exhausted, 4: computing or failed
    private int state;

    private T nextValue;

    protected ReadOnceIterator() {
        this.state = 2;
    }

    protected abstract T computeNext();

    protected final T done() {
        this.state = 3;
        return null;
    }

    @Override
    public final boolean hasNext() {
        StateChecks.checkState(this.state != 4);
        // Subtracting one maps state 1 to 0 (value ready) and state 3 to 2 (exhausted); only state
        // 2 reaches computeNext.
        int i = this.state - 1;
        if (i == 0) {
            return true;
        }
        if (i != 2) {
            // Set before computing so that an exception from computeNext, or a reentrant call,
            // leaves state 4, which the check above then rejects.
            this.state = 4;
            this.nextValue = computeNext();
            if (this.state != 3) {
                this.state = 1;
                return true;
            }
        }
        return false;
    }

    @Override
    public final T next() {
        if (hasNext()) {
            this.state = 2;
            T t = this.nextValue;
            // Clearing the field stops the iterator from holding on to the returned element.
            this.nextValue = null;
            return t;
        }
        throw new NoSuchElementException();
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
}
