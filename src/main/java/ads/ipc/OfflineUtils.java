/*
 * Binder contract for an offline-utilities object: launching an intent, setting up with a wrapped
 * context and view wrapper, and a version request that returns nothing.
 */
package ads.ipc;

import android.content.Intent;
import android.os.IInterface;

import offline.ViewWrapper;
import wrapper.ObjectWrapper;

/**
 * IPC interface for com.google.android.gms.ads.internal.offline.IOfflineUtils
 */
public interface OfflineUtils extends IInterface {
    void launchIntent(Intent intent);

    void initWithWrapper(ObjectWrapper appContext, ViewWrapper wr);

    void getVersionInfo();
}
