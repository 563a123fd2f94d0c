// Stand-in for the Play Billing Library's BillingFlowParams: what a purchase flow is to buy.
package com.android.billingclient.api;

public class BillingFlowParams {
    final SkuDetails skuDetails;
    final SubscriptionUpdateParams subscriptionUpdateParams;

    private BillingFlowParams(SkuDetails skuDetails, SubscriptionUpdateParams subscriptionUpdateParams) {
        this.skuDetails = skuDetails;
        this.subscriptionUpdateParams = subscriptionUpdateParams;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;
        private SubscriptionUpdateParams subscriptionUpdateParams;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setSubscriptionUpdateParams(SubscriptionUpdateParams params) {
            this.subscriptionUpdateParams = params;
            return this;
        }

        /**
         * This builds without sku details, whereas the library's build throws when none are set.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(skuDetails, subscriptionUpdateParams);
        }
    }

    public static class SubscriptionUpdateParams {
        final String oldSkuPurchaseToken;

        private SubscriptionUpdateParams(String oldSkuPurchaseToken) {
            this.oldSkuPurchaseToken = oldSkuPurchaseToken;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static class Builder {
            private String oldSkuPurchaseToken;

            public Builder setOldSkuPurchaseToken(String purchaseToken) {
                this.oldSkuPurchaseToken = purchaseToken;
                return this;
            }

            /**
             * A missing old purchase token is kept here, whereas the library's build throws.
             */
            public SubscriptionUpdateParams build() {
                return new SubscriptionUpdateParams(oldSkuPurchaseToken);
            }
        }
    }
}
