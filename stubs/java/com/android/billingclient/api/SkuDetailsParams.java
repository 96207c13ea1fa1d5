// Stand-in for Google Play Billing's SkuDetailsParams (see BillingClient): the members that
// GoogleBillingClientLifecycle calls.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Which products of which type a details query asks for.
 */
public class SkuDetailsParams {

    private final List<String> mSkusList;
    private final String mSkuType;

    private SkuDetailsParams(List<String> skusList, String skuType) {
        mSkusList = skusList;
        mSkuType = skuType;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    List<String> getSkusList() {
        return mSkusList;
    }

    String getSkuType() {
        return mSkuType;
    }

    /**
     * Builds {@link SkuDetailsParams}.
     */
    public static final class Builder {
        private List<String> mSkusList = new ArrayList<>();
        private String mSkuType;

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            mSkusList = new ArrayList<>(skusList);
            return this;
        }

        public Builder setType(String skuType) {
            mSkuType = skuType;
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(mSkusList, mSkuType);
        }
    }
}
