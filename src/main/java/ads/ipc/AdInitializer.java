/*
 * Provides one shared instance that starts initialization on a background thread at most once,
 * passing itself, the context and the string to InitializationRunnable.
 */
package ads.ipc;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

public final class AdInitializer {

    private static AdInitializer instance;

    private final AtomicBoolean started = new AtomicBoolean( false );

    AdInitializer() {
    }

    public static synchronized AdInitializer getInstance() {
        if (instance == null) {
            instance = new AdInitializer();
        }
        return instance;
    }

    public final Thread initialize(Context context, String str) {
        // Only the first caller can flip the flag, so later or concurrent calls get null instead
        // of a second thread.
        if (!this.started.compareAndSet( false, true )) {
            return null;
        }
        Thread thread = new Thread( new InitializationRunnable( this, context, str ) );
        thread.start();
        return thread;
    }
}
