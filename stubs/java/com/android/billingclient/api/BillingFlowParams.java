// Stand-in for Google Play Billing's BillingFlowParams (see BillingClient): the members that
// GoogleBillingClientLifecycle calls.
package com.android.billingclient.api;

/**
 * What a billing flow buys.
 */
public class BillingFlowParams {

    private final SkuDetails mSkuDetails;

    private BillingFlowParams(SkuDetails skuDetails) {
        mSkuDetails = skuDetails;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    SkuDetails getSkuDetails() {
        return mSkuDetails;
    }

    /**
     * Builds {@link BillingFlowParams}.
     */
    public static final class Builder {
        private SkuDetails mSkuDetails;

        private Builder() {
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            mSkuDetails = skuDetails;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(mSkuDetails);
        }
    }
}
