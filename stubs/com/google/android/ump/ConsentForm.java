// Stand-in for Google's User Messaging Platform (UMP) consent form: only its dismissed listener is used here.
package com.google.android.ump;

/**
 * The SDK interface also declares show(activity, listener).
 */
public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
