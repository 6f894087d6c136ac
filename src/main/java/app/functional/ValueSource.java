package app.functional;

import app.flow.Source;

/**
 * A value that is also a {@link Source}.
 */
public interface ValueSource<R> extends Value<R>, Source<R> {
}
