/*
 * Wraps a Google Play BillingClient as a process-wide singleton that queries product prices,
 * launches purchases, restores owned purchases and sends each completed purchase to a backend for
 * verification. Results arrive asynchronously: the billing client calls this object's listener
 * methods, which fill lookup maps, send intents through LocalBroadcastManager or start
 * verification calls. The maps filled by getProductInformation and startPurchase are read later by
 * the verification listener to send buy statistics, and a purchase can only start once product
 * details have been received. Public query methods return silently while the client is not
 * connected, and purchases are restored automatically when the connection setup finishes.
 */
package com.zenratra.keosklib.payment.google;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.zenratra.keosklib.payment.Constants;
import com.zenratra.keosklib.payment.PaymentDispatcher;
import com.zenratra.keosklib.payment.PaymentService;
import com.zenratra.keosklib.payment.ProductInfo;
import com.zenratra.keosklib.payment.ProductInfoResult;
import com.zenratra.keosklib.serverapi.payment.ProductVerificationApiCall;
import com.zenratra.keosklib.statistics.Statistics;
import com.zenratra.keosklib.util.AppConfig;
import com.zenratra.keosklib.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class takes care of Google billing.
 */
public class GoogleBillingClientLifecycle implements
        LifecycleObserver,
        PurchasesUpdatedListener,
        BillingClientStateListener,
        SkuDetailsResponseListener,
        PurchasesResponseListener,
        AcknowledgePurchaseResponseListener
{
    private static final String LOG_TAG = GoogleBillingClientLifecycle.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance never lets another thread see a
     * partly built instance.
     */
    private static volatile GoogleBillingClientLifecycle INSTANCE;

    /**
     * Application context shared by the billing client, the local broadcasts and the verification
     * calls, so it does not depend on any activity staying alive.
     */
    private Application app;
    /**
     * Replaced on each create() call; every public method checks isReady() on it before doing any
     * work.
     */
    private BillingClient billingClient;
    /**
     * Filled by onSkuDetailsResponse and read by startPurchase, so a product cannot be bought
     * until its details have come back from a query.
     */
    private HashMap<String, SkuDetails> productIdSkuDetailsMap = new HashMap<>();
    /**
     * Keyed by product ID and filled only for single-issue queries; entries accumulate across
     * calls and a later query for the same ID overwrites them.
     */
    private HashMap<String, String> productIdMagazineIdMap = new HashMap<>();
    private HashMap<String, String> productIdMagazineExternalIdMap = new HashMap<>();
    /**
     * Holds the magazineDBID given to startPurchase as text, keyed by product ID; onCallFinished
     * passes it on as the subscription id of the buy event.
     */
    private HashMap<String, String> subscriptionIdForProductId = new HashMap<>();
    /**
     * Holds the userDBID given to startPurchase; without an entry onCallFinished sends no
     * statistics event.
     */
    private HashMap<String, String> ownerIdForProductId = new HashMap<>();


    /**
     * Construction connects at once through create(), so the instance starts setting up billing as
     * soon as getInstance first succeeds.
     */
    private GoogleBillingClientLifecycle(Application application){
        this.app = application;
        create();
    }

    /**
     * With a null application no instance is created: a first call with null returns null, while
     * later calls with null return the existing instance. The application passed after creation is
     * ignored.
     */
    public static GoogleBillingClientLifecycle getInstance(Application application) {
        if (INSTANCE == null && application != null) {
            synchronized (GoogleBillingClientLifecycle.class) {
                if (INSTANCE == null)
                    INSTANCE = new GoogleBillingClientLifecycle(application);
            }
        }
        return INSTANCE;
    }


    /**
     * get information about different ProductIDs
     * @param productInfoQueries
     */
    public void getProductInformation(ArrayList<PaymentService.ProductInfoQuery> productInfoQueries) {
        // When not connected the method returns without querying, so callers get no broadcast at
        // all.
        if (!billingClient.isReady()) return;

        //1. prepare queryable list of sku's
        ArrayList<String> skuList = new ArrayList<>(productInfoQueries.size());
        // Each ID is queried under both SKU types below, because the query carries no in-app or
        // subscription marker; each typed query returns details only for IDs of its own type.
        for (PaymentService.ProductInfoQuery productInfoQuery : productInfoQueries){
            skuList.add(productInfoQuery.productID);
            // Only single issues record their magazine ids, which onSkuDetailsResponse and the
            // verification listener look up later.
            if (productInfoQuery.purchaseType == Constants.PurchaseType.SINGLE_ISSUE){
                productIdMagazineIdMap.put(productInfoQuery.productID, productInfoQuery.magazineID);
                productIdMagazineExternalIdMap.put(productInfoQuery.productID, productInfoQuery.externalMagazineID);
            }
        }

        //call the query method
        Log.i(LOG_TAG, "Get product details: " + skuList);
        SkuDetailsParams.Builder builderInapp = SkuDetailsParams.newBuilder();
        builderInapp.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        // Each of the two asynchronous queries answers separately through onSkuDetailsResponse, so
        // one call can produce two product-info broadcasts.
        billingClient.querySkuDetailsAsync(builderInapp.build(), this);
        SkuDetailsParams.Builder builderSub = SkuDetailsParams.newBuilder();
        builderSub.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        billingClient.querySkuDetailsAsync(builderSub.build(), this);
    }


    /**
     * Here's where the purchase flow begins.
     * @param activity
     * @param productID
     * @param magazineDBID
     * @param userDBID
     */
    public void startPurchase(Activity activity, String productID, int magazineDBID, int userDBID){
        // Returns silently, with no broadcast, when the client is disconnected or the product's
        // details have not been received yet.
        if (!billingClient.isReady()) return;
        SkuDetails skuDetails = productIdSkuDetailsMap.get(productID);
        if (skuDetails == null) return;

        // Stored before launching the flow so the verification listener can find them later;
        // buying the same product again overwrites them, e.g. magazineDBID 42 is kept as "42".
        subscriptionIdForProductId.put(productID, ""+magazineDBID);
        ownerIdForProductId.put(productID, ""+userDBID);

        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
        // The outcome is not returned here; it arrives later in onPurchasesUpdated.
        billingClient.launchBillingFlow(activity, billingFlowParams);
    }


    /**
     * get active purchases and send it to server for verification (needed for restoring purchases)
     */
    public void restorePurchases(){
        if (!billingClient.isReady()) return;

        //query in-app items and subscriptions separately
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
        // Each query answers separately through onQueryPurchasesResponse, and both lead into
        // processPurchases.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, this);
    }


    /* Start lifecycle: create / destroy control */

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.i(LOG_TAG, "Create billing client");

        // Each call builds a new client and replaces the field; setting this object as listener
        // routes purchase results to onPurchasesUpdated, and the library requires
        // enablePendingPurchases before build.
        billingClient = BillingClient.newBuilder(app)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        if (!billingClient.isReady()){
            // The connection result arrives in onBillingSetupFinished or
            // onBillingServiceDisconnected.
            billingClient.startConnection(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        Log.i(LOG_TAG, "Destroy billing client");
        // After the connection ends isReady() is false, so the public methods return early until
        // create() runs again.
        if (billingClient.isReady()){
            billingClient.endConnection();
        }
    }

    /* End lifecycle */


    /**
     * Listener for the Billing client state to become disconnected
     */
    @Override
    public void onBillingServiceDisconnected() {
        // Only logs; nothing reconnects here, so later calls keep returning early.
        Log.i(LOG_TAG, "onBillingServiceDisconnected");
    }

    /**
     * Listener for the Billing client state to become connected
     * @param billingResult
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.i(LOG_TAG, "onBillingSetupFinished");

        //hook in restore purchases here, if necessary
        restorePurchases();
    }

    /**
     * callback for query purchases
     * @param billingResult
     * @param list
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
        Log.i(LOG_TAG, "onQueryPurchasesResponse: " + list);
        // The response code is not checked; a null list is ignored inside processPurchases.
        processPurchases(list);
    }


    /**
     * callback for purchase
     * @param result
     * @param purchases
     */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        Log.i(LOG_TAG, "onPurchasesUpdated: " + purchases);

        int responseCode = result.getResponseCode();
        // The intent is built for every code but sent only for a cancel or a developer error; a
        // successful purchase is reported through backend verification and PaymentDispatcher
        // instead, and other codes send nothing.
        Intent purchaseFinishedIntent = new Intent(Constants.PaymentResponseActions.PURCHASE_FINISHED.getActionString());
        switch (responseCode){
            // If the purchase is processed successfully.
            case BillingClient.BillingResponseCode.OK:
                Log.d(LOG_TAG, "onPurchasesUpdated: Process purchase");
                processPurchases(purchases);
                break;
            //If the user cancels the purchase flow
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.d(LOG_TAG, "onPurchasesUpdated: User canceled the purchase");
                purchaseFinishedIntent.putExtra(Constants.PurchaseFinishedExtras.PURCHASE_CANCELLED.getExtraString(), true);
                LocalBroadcastManager.getInstance(app).sendBroadcast(purchaseFinishedIntent);
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                String errorMessage = "Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys.";
                Log.d(LOG_TAG, "onPurchasesUpdated: " + errorMessage);
                // The long explanation goes only to the log; the broadcast carries the code and
                // the debug message, e.g. "Purchase failed. Result code: 5. Response: ...".
                errorMessage = "Purchase failed. Result code: " + responseCode +". Response: " + result.getDebugMessage();
                purchaseFinishedIntent.putExtra(Constants.PurchaseFinishedExtras.FAILED_WITH_ERROR_MESSAGE.getExtraString(), errorMessage);
                LocalBroadcastManager.getInstance(app).sendBroadcast(purchaseFinishedIntent);
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.d(LOG_TAG, "onPurchasesUpdated: The user already owns this item");
                // Querying owned purchases again sends the already owned item through
                // verification, so the backend learns about it.
                restorePurchases();
                break;
        }
    }

    /**
     * send purchases off to backend for verification
     * @param purchases
     */
    private void processPurchases(List<Purchase> purchases) {
        // A null list, as a failed query can deliver, is skipped without any broadcast.
        if (purchases == null) return;
        for (Purchase purchase : purchases) {
            Log.d(LOG_TAG, "processPurchase: " + purchase.getPurchaseToken());
            Log.d(LOG_TAG, "signature: " + purchase.getSignature());
            Log.d(LOG_TAG, "original JSON: " + purchase.getOriginalJson());

            //only process purchases that are in PURCHASED state (don't verify purchases that are in pending state)
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Only the first SKU of the purchase is used as the product ID; the isAcknowledged
                // flag is kept so the listener knows whether to acknowledge after verification.
                PaymentService.ProductVerificationInfo productVerificationInfo = new PaymentService.ProductVerificationInfo(purchase.getSkus().get(0), purchase.getOriginalJson(), purchase.getSignature(), null, purchase.getPurchaseToken(), purchase.isAcknowledged());

                //send purchase to backend for verification
                ProductVerificationApiCall productVerificationApiCall = new ProductVerificationApiCall(app, productVerificationInfo,
                        AppConfig.getInstance().getPaymentProvider(),
                        null, productVerificationInfo.acknowledged, 0);
                // Each purchase gets its own listener holding its info, because the calls run
                // concurrently on a thread pool and finish in any order.
                GooglePurchaseVerificationListener googlePurchaseVerificationListener = new GooglePurchaseVerificationListener(productVerificationInfo);
                productVerificationApiCall.setProductVerificationApiCallListener(googlePurchaseVerificationListener);
                productVerificationApiCall.executeOnThreadPool();
            }
        }
    }

    /**
     * Non-static inner class so it can read the outer lookup maps and call acknowledgePurchase on
     * the shared client.
     */
    private class GooglePurchaseVerificationListener implements ProductVerificationApiCall.ProductVerificationApiCallListener{
        PaymentService.ProductVerificationInfo productVerificationInfo;

        public GooglePurchaseVerificationListener(PaymentService.ProductVerificationInfo productVerificationInfo){
            this.productVerificationInfo = productVerificationInfo;
        }
        @Override
        public void onCallNeedsToBeSentAgain(String urlCall, PaymentService.ProductVerificationInfo productVerificationInfo, Constants.PaymentProvider paymentProvider, String tryAgainUrl, boolean acknowledged, final int nrOfRetries) {
            // Each retry counts one up, so retries stop once the count reaches 3; after that, a failed
            // verification is dropped silently and the purchase is retried only on the next restore.
            if (nrOfRetries < 3) {
                Log.i(LOG_TAG, "product verification failed: call needs to be sent again: url: " + urlCall);
                // Each retry creates a new Timer whose thread ends after the task; the retry fires
                // 2000 ms later on that thread, not on the caller's thread.
                Timer t = new Timer();
                // With the first call sent at count 0, retries go out at counts 1, 2 and 3, so a
                // purchase gets at most three retries, about two seconds apart.
                t.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        t.cancel();
                        //send the purchase to backend for verification again, counting this retry
                        ProductVerificationApiCall productVerificationApiCallRetry = new ProductVerificationApiCall(app, productVerificationInfo,
                                AppConfig.getInstance().getPaymentProvider(),
                                null, false, nrOfRetries + 1);
                        // The productVerificationInfo used in this retry is the callback's
                        // parameter, which shadows the field of the same name.
                        GooglePurchaseVerificationListener googlePurchaseVerificationListenerRetry = new GooglePurchaseVerificationListener(productVerificationInfo);
                        productVerificationApiCallRetry.setProductVerificationApiCallListener(googlePurchaseVerificationListenerRetry);
                        productVerificationApiCallRetry.executeOnThreadPool();
                    }
                }, 2000);
            }
        }

        @Override
        public void onCallFinished(String urlCall, ProductVerificationApiCall.ProductVerificationResponse productVerificationResponse, int nrOfRetries) {
            // Acknowledgement waits for the backend to accept the purchase; purchases that were
            // already acknowledged, as restored ones usually are, skip it.
            if (!this.productVerificationInfo.acknowledged) {
                acknowledgePurchase(this.productVerificationInfo.purchaseToken);
            }

            //retrieve metrics info stored when the purchase was started or the product info was queried
            String subscriptionId = subscriptionIdForProductId.get(this.productVerificationInfo.productID);
            String userId = ownerIdForProductId.get(this.productVerificationInfo.productID);
            String magazineId = productIdMagazineIdMap.get(this.productVerificationInfo.productID);
            if (userId != null && magazineId != null) {
                Statistics.getInstance().magazineBuyEvent(app, magazineId, userId, subscriptionId);
            }

            // Runs after every successful verification, even though the acknowledgement above may
            // still be in flight.
            PaymentDispatcher.synchronizePurchases(app);
        }
        /**
         * Ignored: this overload does no retry.
         */
        @Override
        public void onCallNeedsToBeSentAgain(String s) {}
        /**
         * Aborted calls are ignored, so no purchase-finished broadcast is sent for them.
         */
        @Override
        public void onCallAborted(String urlCall, boolean aborted, int nrOfRetries, String message) {}
    }


    /**
     * confirm the purchase with Google Play servers
     * @param purchaseToken
     */
    public void acknowledgePurchase(String purchaseToken){
        // When not connected the acknowledgement is skipped; the purchase then stays
        // unacknowledged and is acknowledged after the next restore verifies it again.
        if (!billingClient.isReady()) return;
        AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build();
        billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
    }



    /* Start callbacks */
    /**
     * callback for GetProductInformation
     * @param billingResult
     * @param list
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        Log.i(LOG_TAG, "onSkuDetailsResponse: " + list);
        int response = billingResult.getResponseCode();
        // Non-OK results or a null list broadcast nothing, while an empty list still broadcasts an
        // empty result list.
        if (response == BillingClient.BillingResponseCode.OK && list != null) {
            ArrayList<ProductInfoResult> productInfoResults = new ArrayList<>();
            // Each query asked for one type, so a list holds either in-app or subscription items:
            // subscriptions keep this placeholder, while in-app items take the ids stored by
            // getProductInformation, which are null for IDs not queried as single issues.
            String magazineID = "MAGAZINE_ID_NOT_FOUND";
            String externalMagazineID = "MAGAZINE_ID_NOT_FOUND";
            for (SkuDetails skuDetails : list) {
                // Caching the details here is what lets startPurchase launch a flow for this SKU.
                productIdSkuDetailsMap.put(skuDetails.getSku(), skuDetails);

                if (skuDetails.getType().equals(BillingClient.SkuType.INAPP)){
                    magazineID = productIdMagazineIdMap.get(skuDetails.getSku());
                    externalMagazineID = productIdMagazineExternalIdMap.get(skuDetails.getSku());
                }
                ProductInfo productInfo = new ProductInfo(skuDetails.getSku(), skuDetails.getPrice(), skuDetails.getType());

                //dispatch product info back to caller
                ProductInfoResult productInfoResult = new ProductInfoResult(magazineID, externalMagazineID, productInfo);
                productInfoResults.add(productInfoResult);
            }
            Intent productInfoIntent = new Intent(Constants.PaymentResponseActions.PRODUCT_INFOS_RETRIEVED.getActionString());
            productInfoIntent.putExtra(Constants.ProductInfoExtras.PRODUCT_INFO_RESULTS_ARRAYLIST.getExtraString(), productInfoResults);
            // Sent once per query response, so one getProductInformation call can reach listeners
            // twice.
            LocalBroadcastManager.getInstance(app).sendBroadcast(productInfoIntent);
        }
    }

    /**
     * Callback for acknowledging a purchase
     * @param billingResult
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Only logs the result; a failed acknowledgement is not retried here.
        Log.i(LOG_TAG, "onAcknowledgePurchaseResponse: " + billingResult);
    }

}
