/*
 * Turns each payment broadcast into one callback. onReceive compares the intent's action with each
 * response action in turn, reads the extras that action carries and uses them to choose a success
 * hook or a failure hook. Subclasses implement the hooks; only the product info hook has a
 * default, which does nothing. An action that matches no branch is logged and nothing else
 * happens.
 */
package com.zenratra.keosklib.payment;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenratra.keosklib.util.Log;

import java.util.ArrayList;

/**
 * Receives the responses of the payment system (the {@link Constants.PaymentResponseActions}
 * broadcasts) and hands each one with its extras to the matching hook. Register it through
 * {@link PaymentDispatcher#registerBroadcastReceiver}.
 */
public abstract class PaymentBroadcastReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = PaymentBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each branch calls equals on the constant, so an intent without an action (null) matches
        // no branch instead of throwing.
        String action = intent.getAction();
        Log.i(LOG_TAG, "payment response received: " + action);

        if (Constants.PaymentResponseActions.PURCHASE_INTENT_RECEIVED.getActionString().equals(action)) {
            PendingIntent purchaseIntent = intent.getParcelableExtra(Constants.PurchaseIntentReceivedExtras.PURCHASE_INTENT.getExtraString());
            // When the request code extra is missing, PURCHASE_INTENT_REQUEST_CODE is passed
            // instead. getParcelableExtra returns null when the purchase intent extra is absent,
            // and the hook gets that null as it is.
            onPurchaseIntentReceived(purchaseIntent, intent.getIntExtra(Constants.PurchaseIntentReceivedExtras.REQUEST_CODE.getExtraString(), Constants.PURCHASE_INTENT_REQUEST_CODE));

        } else if (Constants.PaymentResponseActions.PURCHASE_FINISHED.getActionString().equals(action)) {
            String errorMessage = intent.getStringExtra(Constants.PurchaseFinishedExtras.FAILED_WITH_ERROR_MESSAGE.getExtraString());
            boolean cancelled = intent.getBooleanExtra(Constants.PurchaseFinishedExtras.PURCHASE_CANCELLED.getExtraString(), false);
            boolean alreadyBought = intent.getBooleanExtra(Constants.PurchaseFinishedExtras.ALREADY_BOUGHT.getExtraString(), false);
            // Any one failure signal is enough. For example, cancelled true with no error message
            // still calls onPurchaseFailed(true, false, null). The purchase counts as finished
            // only when the error message is null and both flags are false, which is also their
            // value when the extras are missing.
            if (errorMessage != null || cancelled || alreadyBought) {
                onPurchaseFailed(cancelled, alreadyBought, errorMessage);
            } else {
                onPurchaseFinished(intent.getStringExtra(Constants.PurchaseFinishedExtras.MAGAZINE_ID.getExtraString()),
                        intent.getStringExtra(Constants.PurchaseFinishedExtras.PRODUCT_ID.getExtraString()));
            }

        } else if (Constants.PaymentResponseActions.RESTORE_STARTED.getActionString().equals(action)) {
            onRestoreStarted();

        } else if (Constants.PaymentResponseActions.RESTORE_FINISHED.getActionString().equals(action)) {
            String errorMessage = intent.getStringExtra(Constants.RestoreFinishedExtras.FAILED_WITH_ERROR_MESSAGE.getExtraString());
            // Only a non-null error message marks the restore as failed. Otherwise HAS_PURCHASES
            // is read, and it is false when the extra is missing.
            if (errorMessage != null) {
                onRestoreFailed(errorMessage);
            } else {
                onRestoreFinished(intent.getBooleanExtra(Constants.RestoreFinishedExtras.HAS_PURCHASES.getExtraString(), false));
            }

        } else if (Constants.PaymentResponseActions.SYNCHRONIZE_PURCHASES_STARTED.getActionString().equals(action)) {
            onPurchaseSynchronizationStarted();

        } else if (Constants.PaymentResponseActions.SYNCHRONIZE_PURCHASES_FINISHED.getActionString().equals(action)) {
            String errorMessage = intent.getStringExtra(Constants.SynchronizePurchasesExtras.FAILED_WITH_ERROR_MESSAGE.getExtraString());
            // As with restore, the presence of an error message decides failure; no status flag is
            // read.
            if (errorMessage != null) {
                onPurchaseSynchronizationFailed(errorMessage);
            } else {
                onPurchaseSynchronizationFinished();
            }

        } else if (Constants.PaymentResponseActions.PRODUCT_INFOS_RETRIEVED.getActionString().equals(action)) {
            // The extra is read as a Serializable and cast without a check. The hook receives the
            // list as it is, or null when the broadcast carried none.
            @SuppressWarnings("unchecked")
            ArrayList<ProductInfoResult> results = (ArrayList<ProductInfoResult>) intent.getSerializableExtra(Constants.ProductInfoExtras.PRODUCT_INFO_RESULTS_ARRAYLIST.getExtraString());
            onProductInfosRetrieved(results);
        }
    }

    /**
     * A purchase needs the user: start the given intent for a result with the request code.
     */
    protected abstract void onPurchaseIntentReceived(PendingIntent intent, int requestCode);

    /**
     * A purchase went through.
     */
    protected abstract void onPurchaseFinished(String magazineServerId, String productId);

    /**
     * A purchase did not go through: the user cancelled it, already owns the product, or it failed
     * with the given error message.
     */
    protected abstract void onPurchaseFailed(boolean isCancelStatus, boolean alreadyBought, String errorMessage);

    /**
     * Restore start arrives as its own broadcast. Finished and failed both come from a single
     * RESTORE_FINISHED broadcast, split by its error message.
     */
    protected abstract void onRestoreStarted();

    protected abstract void onRestoreFinished(boolean hasPurchases);

    protected abstract void onRestoreFailed(String errorMessage);

    /**
     * Synchronization follows the same pattern: started has its own broadcast, while finished and
     * failed share SYNCHRONIZE_PURCHASES_FINISHED.
     */
    protected abstract void onPurchaseSynchronizationStarted();

    protected abstract void onPurchaseSynchronizationFinished();

    protected abstract void onPurchaseSynchronizationFailed(String errorMessage);

    /**
     * The information about the queried products arrived: one result per product the store knows.
     * Does nothing unless overridden.
     */
    protected void onProductInfosRetrieved(ArrayList<ProductInfoResult> productInfoResults) {
    }
}
