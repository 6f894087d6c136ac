/*
 * Binder callback for a full-screen ad's click, visibility, dismissal and ad info events.
 */
package app.ads.client;

import android.os.IInterface;

public interface FullScreenContentCallback extends IInterface {
	 void onAdClicked() ;

	 void onAdDismissed() ;

	 void onAdDismissedAfterShow() ;

	 void onAdEvent(AdInfoParcel adInfoParcel) ;

	 void onAdVisible() ;
}
