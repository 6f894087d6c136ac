// Stand-in for Google Play Billing's client: connects at once and answers that nothing was bought, unless a test adds a purchase.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {
    private static final List<Purchase> purchases = new CopyOnWriteArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient() {
    }

    /** Test hook: purchase queries answer this purchase from now on. */
    public static void addPurchase(Purchase purchase) {
        purchases.add(purchase);
    }

    /** Test hook: purchase queries answer no purchases again. */
    public static void clearPurchases() {
        purchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /** Calls back later on the main thread, as the library does. */
    public void startConnection(BillingClientStateListener listener) {
        main.post(() -> {
            ready = true;
            listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * This always answers OK and ignores the token; the library acknowledges the purchase with
     * Play and can report errors.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        main.post(() -> listener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    /** The purchases tests added (a new list each time), whatever the product type. */
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        main.post(() -> listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(purchases)));
    }

    public @interface BillingResponseCode {
        int OK = 0;
    }

    public static class Builder {
        public Builder enableAutoServiceReconnection() {
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * The listener is dropped, so onPurchasesUpdated is never called; the library delivers new
         * purchases through this listener.
         */
        public Builder setListener(PurchasesUpdatedListener listener) {
            return this;
        }

        public BillingClient build() {
            return new BillingClient();
        }
    }
}
