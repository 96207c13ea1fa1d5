// Stand-in for Google Play Billing's Purchase (see BillingClient): the members that
// GoogleBillingClientLifecycle calls. It has no signing key, so the signature is empty.
package com.android.billingclient.api;

import java.util.ArrayList;

/**
 * A purchase of one product by the user.
 */
public class Purchase {

    /**
     * The states of a purchase.
     */
    public static final class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;

        private PurchaseState() {
        }
    }

    private final String mSku;
    private final String mSkuType;
    private final int mPurchaseState;
    private final String mPurchaseToken;
    private volatile boolean mAcknowledged;

    Purchase(String sku, String skuType, int purchaseState, String purchaseToken) {
        mSku = sku;
        mSkuType = skuType;
        mPurchaseState = purchaseState;
        mPurchaseToken = purchaseToken;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(mSku);
        return skus;
    }

    String getSkuType() {
        return mSkuType;
    }

    public int getPurchaseState() {
        return mPurchaseState;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public String getSignature() {
        // Always empty in this stub; the real Purchase returns the store's signature of the
        // purchase JSON.
        return "";
    }

    /**
     * The purchase as JSON, as the store reports it.
     */
    public String getOriginalJson() {
        return "{\"productId\":\"" + mSku + "\",\"purchaseState\":" + mPurchaseState + ",\"purchaseToken\":\""
                + mPurchaseToken + "\",\"acknowledged\":" + mAcknowledged + "}";
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }

    void setAcknowledged() {
        mAcknowledged = true;
    }

    @Override
    public String toString() {
        return "Purchase: " + getOriginalJson();
    }
}
