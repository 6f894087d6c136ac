// Stand-in for Google Play Billing's purchase query: the product type ("subs" or "inapp").
package com.android.billingclient.api;

public class QueryPurchasesParams {
    private final String productType;

    private QueryPurchasesParams(String productType) {
        this.productType = productType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String productType;

        public Builder setProductType(String productType) {
            this.productType = productType;
            return this;
        }

        public QueryPurchasesParams build() {
            // A product type never set gives params holding null here, whereas the library's
            // build() throws.
            return new QueryPurchasesParams(productType);
        }
    }
}
