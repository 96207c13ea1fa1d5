package com.zenratra.keosklib.payment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenratra.keosklib.payment.google.GoogleBillingClientLifecycle;
import com.zenratra.keosklib.util.AppConfig;

import java.util.ArrayList;

/**
 * Helper to give access to the payment system services.
 */
public class PaymentDispatcher {

    /**
     * Returns, if this app has a payment provider.
     *
     * @return true unless the configured payment provider is ALL_FREE
     */
    public static final boolean hasPaymentProvider() {
        // NONE and GOOGLE both count as having a provider; only ALL_FREE disables payments.
        return AppConfig.getInstance().getPaymentProvider() != Constants.PaymentProvider.ALL_FREE;
    }

    /**
     * Registers a broadcast receiver. Use this method in the <b>onResume()</b> method of an Activity to register your callback.
     *
     * @param context
     * @param messageReceiver
     * @param intentFilter
     */
    public static final void registerBroadcastReceiver(Context context, PaymentBroadcastReceiver messageReceiver, IntentFilter intentFilter) {
        // With no provider the receiver is never registered, which matches the guard in
        // unregisterBroadcastReceiver.
        if (PaymentDispatcher.hasPaymentProvider()) {
            LocalBroadcastManager.getInstance(context).registerReceiver(messageReceiver, intentFilter);
        }
    }

    /**
     * Unregisters a broadcast receiver. Use this method in the <b>onPause()</b> method of an Activity to unregister your callback.
     *
     * @param context
     * @param messageReceiver
     */
    public static final void unregisterBroadcastReceiver(Context context, PaymentBroadcastReceiver messageReceiver) {
        // Keep this guard the same as in registration so unregistering never targets a receiver
        // that was not registered.
        if (PaymentDispatcher.hasPaymentProvider()) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(messageReceiver);
        }
    }

    /**
     * Starts synchronization of purchases through the payment service.
     *
     * @param context
     */
    public static final void synchronizePurchases(Context context) {
        if (PaymentDispatcher.hasPaymentProvider()) {
            // Starting a service from the background throws IllegalStateException on newer Android
            // versions; the sync is then skipped silently.
            try {
                Intent intent = new Intent(Constants.PaymentServiceActions.SYNCHRONIZE_PURCHASES.getActionString());
                intent.setClass(context, getPaymentServiceClass());
                context.startService(intent);
            } catch (IllegalStateException ignored) {
                // if the app is in the background, starting the service will throw an IllegalStateException
            }
        }
    }

    /**
     * Queries product information from the billing client.
     *
     * @param context
     * @param infoQueries an ArrayList containing ProductInfoQuery instances (list with IDs of products that should be queried)
     */
    public static final void getProductInformation(Application context, ArrayList<PaymentService.ProductInfoQuery> infoQueries) {
        // Unlike the service calls, this and the purchase and restore methods go straight to the
        // billing client and are not gated by hasPaymentProvider().
        GoogleBillingClientLifecycle.getInstance(context).getProductInformation(infoQueries);
    }

    /**
     * Handles the result for an intent that was previously received through a BroadcastReceiver
     * by passing it on to the payment service.
     */
    public static final void handlePurchaseIntentResult(Context context, int requestCode, int resultCode, Intent data) {
        if (PaymentDispatcher.hasPaymentProvider()) {
            // On failure the stack trace is printed and the result is dropped.
            try {
                Intent intent = new Intent(Constants.PaymentServiceActions.HANDLE_PURCHASE_INTENT_RESULT.getActionString());
                intent.setClass(context, getPaymentServiceClass());
                intent.putExtra(Constants.PaymentServiceExtras.PURCHASE_INTENT_RESULT_REQUEST_CODE.getExtraString(), requestCode);
                intent.putExtra(Constants.PaymentServiceExtras.PURCHASE_INTENT_RESULT_CODE.getExtraString(), resultCode);
                intent.putExtra(Constants.PaymentServiceExtras.PURCHASE_INTENT_RESULT_DATA.getExtraString(), data);
                context.startService(intent);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the purchase of a product through the billing client.
     *
     * @param context           an activity, used for starting the billing flow
     * @param productId         ID of the product to purchase
     */
    public static final void startPurchase(Application application, Context context, String magazineTitle, String magazineId, String productId, String ownerId, int requestCode, int resultDataFilter, Constants.PurchaseType purchaseType) {
        // The context is cast to Activity, so callers must pass an Activity; other parameters such
        // as the magazine title and owner id are not forwarded.
        GoogleBillingClientLifecycle.getInstance(application).startPurchase((Activity) context, productId, requestCode, resultDataFilter);
    }

    /**
     * Starts a restore for finding out which issues have been purchased and which not.
     *
     * @param context
     */
    public static final void restorePurchases(Context context) {
        // Passing null relies on the billing client instance having been created earlier with an
        // Application.
        GoogleBillingClientLifecycle.getInstance(null).restorePurchases();
    }

    /**
     * Returns the class object of a payment service.
     *
     * @return the payment service class
     */
    private static final Class<?> getPaymentServiceClass() {
        return PaymentService.class;
    }

}
