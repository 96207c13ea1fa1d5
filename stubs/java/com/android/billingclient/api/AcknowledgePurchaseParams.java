// Stand-in for Google Play Billing's AcknowledgePurchaseParams (see BillingClient): the members that
// GoogleBillingClientLifecycle calls.
package com.android.billingclient.api;

/**
 * Which purchase an acknowledgement is for.
 */
public class AcknowledgePurchaseParams {

    private final String mPurchaseToken;

    private AcknowledgePurchaseParams(String purchaseToken) {
        mPurchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    String getPurchaseToken() {
        return mPurchaseToken;
    }

    /**
     * Builds {@link AcknowledgePurchaseParams}.
     */
    public static final class Builder {
        private String mPurchaseToken;

        private Builder() {
        }

        public Builder setPurchaseToken(String purchaseToken) {
            mPurchaseToken = purchaseToken;
            return this;
        }

        /**
         * No token check here; the real build() rejects a missing token.
         */
        public AcknowledgePurchaseParams build() {
            return new AcknowledgePurchaseParams(mPurchaseToken);
        }
    }
}
