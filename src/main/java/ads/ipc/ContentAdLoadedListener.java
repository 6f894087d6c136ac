package ads.ipc;

import android.os.IInterface;

/**
 * IPC interface for com.google.android.gms.ads.internal.formats.client.IOnContentAdLoadedListener
 */
public interface ContentAdLoadedListener extends IInterface {
}
