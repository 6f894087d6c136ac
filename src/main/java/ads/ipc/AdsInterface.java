/*
 * Marker interface extending IInterface, declaring no methods of its own.
 */
package ads.ipc;

import android.os.IInterface;

public interface AdsInterface extends IInterface {
}
