// Stand-in for Google Play Billing's SkuDetails (see BillingClient): the members that
// GoogleBillingClientLifecycle calls.
package com.android.billingclient.api;

/**
 * A product that the store sells.
 */
public class SkuDetails {

    private final String mSku;
    private final String mType;
    private final String mPrice;

    SkuDetails(String sku, String type, String price) {
        mSku = sku;
        mType = type;
        mPrice = price;
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getPrice() {
        return mPrice;
    }

    @Override
    public String toString() {
        return "sku: " + mSku + "; type: " + mType + "; price: " + mPrice;
    }
}
