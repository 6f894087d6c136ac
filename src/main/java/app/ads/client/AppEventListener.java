/*
 * Binder callback that receives an app event as two strings.
 */
package app.ads.client;

import android.os.IInterface;

public interface AppEventListener extends IInterface {
	 void onAppEvent(String str, String str2);
}
