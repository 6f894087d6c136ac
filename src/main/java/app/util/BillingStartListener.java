/*
 * Bridges the billing client's connection callback into the Observable built by
 * AdsController.connectBillingClient. Once setup succeeds it queries subscription purchases and
 * emits the list, and a non-OK response at either step becomes an error.
 */
package app.util;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import io.reactivex.Emitter;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.QueryPurchasesParams;

class BillingStartListener implements BillingClientStateListener {
    final AdsController controller;
    final Emitter<List<Purchase>> emitter;

    BillingStartListener(AdsController controller, Emitter<List<Purchase>> emitter) {
        this.controller = controller;
        this.emitter = emitter;
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                    .setProductType("subs")
                    .build();
            // Reads the client that has just connected through AdsController's accessor; on
            // success it emits one list and no completion.
            AdsController.getBillingClient(controller).queryPurchasesAsync(params, (queryResult, purchases) -> {
                if (queryResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    emitter.onNext(purchases);
                } else {
                    emitter.onError(new Exception());
                }
            });
        } else {
            // A failed setup ends the stream with an error, which AdsController treats as no
            // subscription.
            emitter.onError(new Exception());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {

    }
}
