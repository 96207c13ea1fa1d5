// Stand-in for Google Play Billing's BillingClient: Google Play can't be had here. It holds only the
// members that GoogleBillingClientLifecycle calls and answers unpaid: no product details, no purchases,
// and a billing flow that ends USER_CANCELED, unless a test's own call adds a product, a purchase or
// the next flow's result.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in billing client. The store's products and purchases are kept per process; every answer
 * is delivered on the main thread, as the real client does.
 */
public class BillingClient {

    /**
     * The product types.
     */
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    /**
     * The response codes of a {@link BillingResult}.
     */
    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_ALREADY_OWNED = 7;

        private BillingResponseCode() {
        }
    }

    private static final List<SkuDetails> sProducts = new ArrayList<>();
    private static final List<Purchase> sPurchases = new ArrayList<>();
    private static int sNextFlowResponseCode = BillingResponseCode.USER_CANCELED;

    private final PurchasesUpdatedListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mReady;

    private BillingClient(PurchasesUpdatedListener listener) {
        mListener = listener;
    }

    /**
     * The context is ignored here, unlike the real builder, which keeps it to bind the Play
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Test call: the store knows this product from now on.
     */
    public static synchronized SkuDetails addProduct(String sku, String skuType, String price) {
        SkuDetails skuDetails = new SkuDetails(sku, skuType, price);
        sProducts.add(skuDetails);
        return skuDetails;
    }

    /**
     * Test call: the user owns this purchase from now on.
     */
    public static synchronized Purchase addPurchase(String sku, String skuType, int purchaseState) {
        Purchase purchase = new Purchase(sku, skuType, purchaseState, UUID.randomUUID().toString());
        sPurchases.add(purchase);
        return purchase;
    }

    /**
     * Test call: the next billing flow ends with this response code; OK buys the flow's product.
     */
    public static synchronized void setNextFlowResponseCode(int responseCode) {
        sNextFlowResponseCode = responseCode;
    }

    /**
     * Test call: forgets all products, purchases and the next flow's result.
     */
    public static synchronized void clearStore() {
        sProducts.clear();
        sPurchases.clear();
        sNextFlowResponseCode = BillingResponseCode.USER_CANCELED;
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Connects at once (there is no store service to bind) and reports the finished setup.
     */
    public void startConnection(final BillingClientStateListener listener) {
        // Here the client is ready at once and always OK. The real client first binds the Play
        // service and can report an error or a disconnect.
        mReady = true;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        mReady = false;
    }

    /**
     * Answers the details of the listed products of the asked type that the store knows.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails skuDetails : sProducts) {
                if (skuDetails.getType().equals(params.getSkuType()) && params.getSkusList().contains(skuDetails.getSku())) {
                    found.add(skuDetails);
                }
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    /**
     * Runs the billing flow: it ends with the result set for it (USER_CANCELED unless a test set
     * another); OK buys the product, unacknowledged.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown and the returned result is always OK; the real client shows
        // the Play purchase UI.
        final int responseCode;
        final List<Purchase> purchases = new ArrayList<>();
        synchronized (BillingClient.class) {
            responseCode = sNextFlowResponseCode;
            sNextFlowResponseCode = BillingResponseCode.USER_CANCELED;
            if (responseCode == BillingResponseCode.OK) {
                SkuDetails skuDetails = params.getSkuDetails();
                purchases.add(addPurchase(skuDetails.getSku(), skuDetails.getType(), Purchase.PurchaseState.PURCHASED));
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mListener.onPurchasesUpdated(new BillingResult(responseCode, "billing flow ended with " + responseCode),
                        responseCode == BillingResponseCode.OK ? purchases : null);
            }
        });
        return new BillingResult(BillingResponseCode.OK, "");
    }

    /**
     * Answers the user's purchases of the asked type.
     */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : sPurchases) {
                if (purchase.getSkuType().equals(skuType)) {
                    found.add(purchase);
                }
            }
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found);
            }
        });
    }

    /**
     * Marks the purchase with the given token acknowledged.
     */
    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        int responseCode = BillingResponseCode.DEVELOPER_ERROR;
        synchronized (BillingClient.class) {
            for (Purchase purchase : sPurchases) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.setAcknowledged();
                    responseCode = BillingResponseCode.OK;
                }
            }
        }
        final BillingResult result = new BillingResult(responseCode, "");
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result);
            }
        });
    }

    /**
     * Builds a {@link BillingClient}.
     */
    public static final class Builder {
        private PurchasesUpdatedListener mListener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * This does nothing here; the real builder turns on pending purchases.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (mListener == null) {
                throw new IllegalArgumentException("a PurchasesUpdatedListener is needed");
            }
            return new BillingClient(mListener);
        }
    }
}
