/*
 * Implements ResultListener, keeping the AdResult given at construction in a final field.
 */
package ads.ipc;

import listeners.ResultListener;

final class ResultHolder implements ResultListener {

    final AdResult result;

    ResultHolder(AdsManager adsManager, AdResult result) {
        this.result = result;
    }
}
