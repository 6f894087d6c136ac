/*
 * Binder interface for a custom template ad: template id, media view and click handling.
 */
package ads.ipc;

import android.os.IInterface;

import wrapper.WrappedObject;

public interface NativeCustomTemplateAd extends IInterface {
    String getCustomTemplateId();

    WrappedObject getMediaView();

    boolean performClick(WrappedObject wrapper);
}
