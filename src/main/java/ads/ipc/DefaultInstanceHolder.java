/*
 * Serves a shared DefaultInstance, starting from one built with null; volatile keeps reads current
 * across threads.
 */
package ads.ipc;

public final class DefaultInstanceHolder {

    private static final DefaultInstance DEFAULT = new DefaultInstanceImpl( null );

    private static volatile DefaultInstance instance = DEFAULT;

    public static DefaultInstance getInstance() {
        return instance;
    }
}
