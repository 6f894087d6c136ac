/*
 * Base for in-process implementations of the content-ad listener binder interface, which registers
 * its descriptor through InterfaceStub, plus a converter that turns a received IBinder into a
 * listener.
 */
package ads.ipc;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Server stub for com.google.android.gms.ads.internal.formats.client.IOnContentAdLoadedListener
 */
public abstract class ContentAdLoadedListenerStub extends InterfaceStub implements ContentAdLoadedListener {
    public static ContentAdLoadedListener asInterface(IBinder binder) {
        if (binder == null) return null;
        // A binder that lives in this process yields the local object directly; any other binder
        // is wrapped so that calls go through a proxy.
        IInterface iface = binder.queryLocalInterface(
                "com.google.android.gms.ads.internal.formats.client.IOnContentAdLoadedListener");
        return iface instanceof ContentAdLoadedListener ? (ContentAdLoadedListener) iface
                : new ContentAdLoadedListenerProxy(binder);
    }

    /**
     * Passes the interface's descriptor to the base class.
     */
    protected ContentAdLoadedListenerStub() {
        super("com.google.android.gms.ads.internal.formats.client.IOnContentAdLoadedListener");
    }
}
