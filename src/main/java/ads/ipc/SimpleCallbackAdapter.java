/*
 * Receives app events through the listener stub and passes both string arguments unchanged to the
 * wrapped AppEventCallback.
 */
package ads.ipc;

import app.ads.client.AppEventListenerStub;
import events.AppEventCallback;

public final class SimpleCallbackAdapter extends AppEventListenerStub {

    private final AppEventCallback callback;

    public SimpleCallbackAdapter(AppEventCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void onAppEvent(String str, String str2) {
        this.callback.onAppEvent(str, str2);
    }
}
