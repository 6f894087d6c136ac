// Stand-in for Google Play Billing's acknowledge request: the purchase token.
package com.android.billingclient.api;

public class AcknowledgePurchaseParams {
    private final String purchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public AcknowledgePurchaseParams build() {
            // A token never set gives params holding null here, whereas the Play Billing library's
            // build() throws.
            return new AcknowledgePurchaseParams(purchaseToken);
        }
    }
}
