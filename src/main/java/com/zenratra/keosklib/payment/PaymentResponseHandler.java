/*
 * Turns payment service responses, delivered through the PaymentBroadcastReceiver callbacks, into
 * feedback on one Activity: toasts, a restore dialog, a loading animation and the purchase screen.
 * Every callback works on mActivity, so when the hosting Activity is replaced, setActivity must be
 * called or the output goes to the old one. Cancelled purchases and purchases of items already
 * owned both lead to a restore through PaymentDispatcher.restorePurchases.
 */
package com.zenratra.keosklib.payment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.util.Dimensions;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

import java.util.Locale;

/**
 * This is a broadcast receiver that receives the responses from the payment service
 * and informs the user about them.
 */
public class PaymentResponseHandler extends PaymentBroadcastReceiver {

    private static final String LOG_TAG = PaymentResponseHandler.class.getSimpleName();

    private Activity mActivity;
    /**
     * Dialog width in pixels, computed once in the constructor, so it does not follow a later
     * rotation.
     */
    private int mDialogSize;

    public PaymentResponseHandler(Activity activity) {
        mActivity = activity;
        // Phones in portrait get the full screen width, while tablets and phones in landscape get
        // 380 dp converted to pixels.
        if (!Dimensions.isTablet(mActivity.getResources()) && Util.deviceIsInPortrait(mActivity)) {
            mDialogSize = Util.getScreenWidth(mActivity, true);
        } else {
            mDialogSize = Util.convertDpToPx(mActivity, 380);
        }
    }

    /**
     * Set a new activity to this instance.
     */
    public void setActivity(Activity activity) {
        // Only the activity changes here; mDialogSize keeps the width measured for the first
        // activity.
        this.mActivity = activity;
    }

    /**
     * Starts a purchase intent.
     */
    @Override
    protected void onPurchaseIntentReceived(PendingIntent intent, int requestCode) {
        Log.i(LOG_TAG, "purchase intent received: " + intent + "; request code: " + requestCode + "; activity " + mActivity);

        // A null intent is ignored, and the user gets no feedback.
        if (intent != null) {
            try {
                // The result comes back to the activity's onActivityResult under requestCode;
                // PaymentDispatcher.handlePurchaseIntentResult forwards such a result to the
                // payment service.
                mActivity.startIntentSenderForResult(intent.getIntentSender(), requestCode, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                // if the IntentSender receives an error, the purchase will not start as intended
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPurchaseFinished(String magazineServerId, String productId) {
        Log.i(LOG_TAG, "purchase finished: magazineID: " + magazineServerId + "; productID: " + productId);

        Toast.makeText(mActivity, mActivity.getString(R.string.purchase_successfull), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPurchaseFailed(boolean isCancelStatus, boolean alreadyBought, String errorMessage) {

        // A cancel starts a restore without asking. An already-owned product opens a dialog that
        // offers a restore. Any other failure shows a toast with the error message.
        if (!isCancelStatus) {
            Log.i(LOG_TAG, "purchase failed: " + errorMessage);

            if (!alreadyBought) {
                // The string resource is a format pattern whose placeholder receives errorMessage;
                // Locale.US fixes the formatting rules.
                Toast.makeText(mActivity, String.format(Locale.US, mActivity.getString(R.string.purchase_failed), errorMessage), Toast.LENGTH_LONG).show();
            } else {
                showRestoreAlertDialog();
            }
        } else {
            PaymentDispatcher.restorePurchases(mActivity);
        }

    }

    public void showRestoreAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The view is inflated without a parent because the dialog provides its own window.
        final View dialogView = LayoutInflater.from(mActivity).inflate(R.layout.restore_purchase_dialog, null);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        TextView messageView = (TextView) dialogView.findViewById(R.id.restore_dialog_message);
        messageView.setText(mActivity.getString(R.string.restore_error_message));

        Button cancelButton = (Button) dialogView.findViewById(R.id.restore_dialog_cancel_button);
        Button okButton = (Button) dialogView.findViewById(R.id.restore_dialog_ok_button);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The restore is requested before dismissing, so the dialog closes after the
                // request is sent.
                PaymentDispatcher.restorePurchases(mActivity);
                dialog.dismiss();
            }
        });

        // Showing a dialog on an activity that is finishing can fail to attach a window, so the
        // dialog is simply not shown.
        if (!mActivity.isFinishing()) {
            dialog.show();
            // The width is applied after show() so that the window's sizing during show does not
            // override it. The height wraps the content.
            dialog.getWindow().setLayout(mDialogSize, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    protected void onRestoreStarted() {
        Log.i(LOG_TAG, "restore started");

        Toast.makeText(mActivity, R.string.restore_started, Toast.LENGTH_SHORT).show();
        Util.startLoadingAnimation(mActivity);
    }

    @Override
    protected void onRestoreFinished(boolean hasPurchases) {
        Log.i(LOG_TAG, "restore finished: hasPurchases: " + hasPurchases);
        Util.stopLoadingAnimation();

        // A restore that found no purchases only stops the animation and shows no message.
        if (hasPurchases) {
            Toast.makeText(mActivity, R.string.restore_successfull, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onRestoreFailed(final String errorMessage) {
        Log.i(LOG_TAG, "restore failed: " + errorMessage);
        Util.stopLoadingAnimation();

        Toast.makeText(mActivity, String.format(Locale.US, mActivity.getString(R.string.restore_not_successfull), errorMessage), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPurchaseSynchronizationStarted() {
        Log.i(LOG_TAG, "purchase synchronization started");
        Util.startLoadingAnimation(mActivity);
        Toast.makeText(mActivity, mActivity.getString(R.string.synchronization_started), Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onPurchaseSynchronizationFinished() {
        Log.i(LOG_TAG, "purchase synchronization finished and should reload data");
        Util.stopLoadingAnimation();

        Toast.makeText(mActivity, mActivity.getString(R.string.synchronization_successfull), Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onPurchaseSynchronizationFailed(String errorMessage) {
        Log.i(LOG_TAG, "purchase synchronization failed: " + errorMessage);
        Util.stopLoadingAnimation();

        // The message is chosen by connectivity at the moment of failure, so the user can tell a
        // network problem from another cause.
        if (Util.checkForInternetConnection()) {
            Toast.makeText(mActivity, mActivity.getString(R.string.synchronization_not_successfull_online), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.synchronization_not_successfull_offline), Toast.LENGTH_LONG).show();
        }
    }

}
