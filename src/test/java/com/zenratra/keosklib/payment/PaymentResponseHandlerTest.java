/*
 * Sends payment response intents through LocalBroadcastManager to a registered
 * PaymentResponseHandler and checks what it shows. That means the restore dialog, toasts, and a
 * progress bar in the activity's content view. send idles the main looper, so each broadcast is
 * handled before the next assertion. The already-bought case also starts billing and adds an owned
 * purchase, so that confirming the dialog can be seen to verify and acknowledge it.
 */
package com.zenratra.keosklib.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zenratra.keosklib.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * How PaymentResponseHandler answers the payment responses (job 6).
 */
public class PaymentResponseHandlerTest extends PaymentTestBase {

    /**
     * Carries only the action; each case adds its extras.
     */
    private static Intent response(Constants.PaymentResponseActions action) {
        return new Intent(action.getActionString());
    }

    private String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Whether the loading indicator shows in the (otherwise empty) activity. */
    private boolean loading() {
        // Looks only at the first child of the content view; the activity adds nothing itself, so
        // a ProgressBar there is the loading indicator.
        return ((ViewGroup) mActivity.findViewById(android.R.id.content)).getChildAt(0) instanceof ProgressBar;
    }

    @Test
    public void alreadyBoughtShowsTheRestoreDialog() throws Exception {
        setAppId("app-1");
        registerHandler();
        startBilling();
        // This purchase gets restored only if the dialog is confirmed.
        Purchase owned = BillingClient.addPurchase("issue-1", BillingClient.SkuType.INAPP, Purchase.PurchaseState.PURCHASED);
        Intent alreadyBought = response(Constants.PaymentResponseActions.PURCHASE_FINISHED)
                .putExtra(Constants.PurchaseFinishedExtras.ALREADY_BOUGHT.getExtraString(), true);

        send(alreadyBought);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(mActivity.getString(R.string.restore_error_message), ((TextView) dialog.findViewById(R.id.restore_dialog_message)).getText().toString());
        // Cancelling closes the dialog without a restore; the 300 ms pass gives a wrongly started
        // verification time to show up.
        dialog.findViewById(R.id.restore_dialog_cancel_button).performClick();
        assertFalse(dialog.isShowing());
        pass(300);
        assertTrue(verifiedTokens().isEmpty());

        // The second broadcast opens a new dialog, which getLatestAlertDialog now returns.
        send(alreadyBought);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.findViewById(R.id.restore_dialog_ok_button).performClick();
        assertFalse(dialog.isShowing());
        // Confirming starts the restore, which ends with the owned purchase acknowledged.
        await(owned::isAcknowledged);
    }

    @Test
    public void responsesShowTheirToastsAndTheLoadingIndicator() {
        registerHandler();
        send(response(Constants.PaymentResponseActions.RESTORE_STARTED));
        assertEquals(mActivity.getString(R.string.restore_started), latestToast());
        assertTrue(loading());
        // HAS_PURCHASES true gives the success toast and removes the indicator.
        send(response(Constants.PaymentResponseActions.RESTORE_FINISHED).putExtra(Constants.RestoreFinishedExtras.HAS_PURCHASES.getExtraString(), true));
        assertEquals(mActivity.getString(R.string.restore_successfull), latestToast());
        assertFalse(loading());

        send(response(Constants.PaymentResponseActions.RESTORE_STARTED));
        // The error message is formatted into the restore failure text.
        send(response(Constants.PaymentResponseActions.RESTORE_FINISHED).putExtra(Constants.RestoreFinishedExtras.FAILED_WITH_ERROR_MESSAGE.getExtraString(), "no store"));
        assertEquals(mActivity.getString(R.string.restore_not_successfull, "no store"), latestToast());
        assertFalse(loading());

        // Without the ALREADY_BOUGHT extra, a finished purchase shows the success toast.
        send(response(Constants.PaymentResponseActions.PURCHASE_FINISHED));
        assertEquals(mActivity.getString(R.string.purchase_successfull), latestToast());

        Intent syncFailed = response(Constants.PaymentResponseActions.SYNCHRONIZE_PURCHASES_FINISHED)
                .putExtra(Constants.SynchronizePurchasesExtras.FAILED_WITH_ERROR_MESSAGE.getExtraString(), "failed");
        send(syncFailed);
        assertEquals(mActivity.getString(R.string.synchronization_not_successfull_online), latestToast());
        // With no active network the same failure shows the offline text, so the text depends on
        // connectivity when the response arrives.
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        send(syncFailed);
        assertEquals(mActivity.getString(R.string.synchronization_not_successfull_offline), latestToast());
    }
}
