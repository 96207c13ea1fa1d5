package com.zenratra.keosklib.payment;

import android.content.Context;

import com.zenratra.keosklib.serverapi.payment.ProductVerificationApiCall;
import com.zenratra.keosklib.util.Log;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class VerifyProducts {

    protected static final String LOG_TAG = VerifyProducts.class
            .getSimpleName();

    /**
     * The provider through which the purchases have been made.
     */
    private final Constants.PaymentProvider mPaymentProvider;


    /**
     * A list of product verification infos indicating the products to verify.
     */
    private final ArrayList<PaymentService.ProductVerificationInfo> mProductVerificationInfos;


    /**
     * The ID of the magazine for which the verification applies.
     */
    private final String mMagId;


    /**
     * The information whether the verification serves recording the purchases or restore them.
     */
    private final boolean mIsRestore;


    /**
     * The context used for the verification api calls.
     */
    private final Context mContext;


    /**
     * The list of verified products for this magazine.
     */
    private final ArrayList<PaymentService.ProductVerificationInfo> mVerifiedProducts;


    /**
     * The list of unverified products for this magazine.
     */
    private final ArrayList<PaymentService.ProductVerificationInfo> mUnverifiedProducts;


    /**
     * The product verification listener that will be notified on the finished verification.
     */
    private VerifyProductsListener mListener;


    /**
     * Create a new instance.
     *
     * @param productVerificationInfos the list of product verification infos specifying the products to be verified
     * @param paymentProvider          the payment provider through which the purchases have been made
     * @param magId                    the ID of the magazine for which the verifications apply
     * @param restorePurchases         the flag indicating if the purchases are restored or recorded
     */
    public VerifyProducts(Context context, ArrayList<PaymentService.ProductVerificationInfo> productVerificationInfos, Constants.PaymentProvider paymentProvider, String magId, boolean restorePurchases) {

        mContext = context;

        mMagId = magId;
        mIsRestore = restorePurchases;

        // clone the list
        mProductVerificationInfos = (ArrayList<PaymentService.ProductVerificationInfo>) productVerificationInfos.clone();

        mPaymentProvider = paymentProvider;
        mVerifiedProducts = new ArrayList<>();
        mUnverifiedProducts = new ArrayList<>();

    }


    /**
     * Return the product verification listener that will be notified when the verification is finished.
     *
     * @return the product verification listener
     */
    public VerifyProductsListener getListener() {
        return mListener;
    }


    /**
     * Set the product verification listener that will be notified when the verification is finished.
     *
     * @param listener the product verification listener.
     */
    public void setListener(VerifyProductsListener listener) {
        mListener = listener;
    }


    /**
     * Start the verification process for one after another all products in the provided list.
     */
    public void verify() {
        // The products are verified one at a time: each callback removes the head of the list and
        // calls verify() again, until the empty list triggers the listener. An empty input
        // notifies the listener at once.
        if (!mProductVerificationInfos.isEmpty()) {
            PaymentService.ProductVerificationInfo verificationInfo =
                    mProductVerificationInfos.get(0);


            // Only the first attempt uses mMagId; retries use the externalMagId that the call
            // passes back to onCallNeedsToBeSentAgain.
            ProductVerificationApiCall call = new ProductVerificationApiCall(mContext, verificationInfo, mPaymentProvider, mMagId, mIsRestore, 0);
            ProductVerificationListener verificationListener = new ProductVerificationListener();
            call.setProductVerificationApiCallListener(verificationListener);
            call.executeOnThreadPool();
        } else {
            // get the verified and unverified products and notify the listener
            if (mListener != null)
                mListener.onProductVerificationFinished(mVerifiedProducts, mUnverifiedProducts);
        }
    }


    /**
     * This is a callback for ProductVerification api call. In case of a finished http
     * response, this callback fills in the lists of verified and unverified products for this magazine.
     * In case of failed response, this callback retries to execute the same call a few times
     * before giving up.
     */
    private class ProductVerificationListener implements ProductVerificationApiCall.ProductVerificationApiCallListener {

        @Override
        public void onCallFinished(String url, ProductVerificationApiCall.ProductVerificationResponse response, int statusCode) {

            // The response and its verification info are dereferenced without a null check.
            Log.i(LOG_TAG, "product verification finished: " + "url: " + url + "; verified: " + response.isVerified() + "; productID : " + response.getProductVerificationInfo().productID);

            // record the result and continue with the next product
            if (response.isVerified())
                mVerifiedProducts.add(response.getProductVerificationInfo());
            else
                mUnverifiedProducts.add(response.getProductVerificationInfo());

            // Index 0 is the product just verified. Removing anything else would skip or repeat
            // items.
            mProductVerificationInfos.remove(0);

            verify();
        }


        @Override
        public void onCallAborted(String url, boolean cancelled, int statusCode, String errorMessage) {

            Log.i(LOG_TAG, "product verification failed: " + "url: " + url + "; errorMessage: " + errorMessage + "; statusCode: " + statusCode + "; cancelled: " + cancelled);

            // An aborted call drops the product without adding it to either result list, so it
            // appears in neither.
            mProductVerificationInfos.remove(0);

            verify();
        }


        @Override
        public void onCallNeedsToBeSentAgain(final String url, final PaymentService.ProductVerificationInfo productVerificationInfo, final Constants.PaymentProvider paymentProvider, final String externalMagId, final boolean isRestore, final int nrOfRetries) {
            // max 3 retries
            if (nrOfRetries < 3) {

                Log.i(LOG_TAG, "product verification failed: call needs to be sent again: url: " + url);

                // wait two seconds and retry
                Timer retryTimer = new Timer();
                retryTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // the timer's thread ends after this task
                        retryTimer.cancel();
                        // retry for the exactly (number of retries so far + 1) time
                        Log.i(LOG_TAG, "product verification failed: retrying for the " + (nrOfRetries + 1) + " time");
                        ProductVerificationApiCall call = new ProductVerificationApiCall(mContext, productVerificationInfo, paymentProvider, externalMagId, isRestore, nrOfRetries + 1);
                        call.setProductVerificationApiCallListener(new ProductVerificationListener());
                        call.executeOnThreadPool();
                    }

                }, 2000L);

            } else {  // retry limit exhausted
                Log.i(LOG_TAG, "product verification failed: retry limit reached (3) and call won't be sent again: url: " + url);

                // A product that runs out of retries is also left out of both verified and
                // unverified lists.
                mProductVerificationInfos.remove(0);

                verify();
            }

        }


        /**
         * This overload does nothing. If it is ever called, the head item is never removed and the
         * listener is never notified.
         */
        @Override
        public void onCallNeedsToBeSentAgain(String url) {
        }

    }


    /**
     * This interface needs to be implemented by the class that wants to be notified when the
     * product verification process is finished.
     */
    public interface VerifyProductsListener {

        /**
         * The product verification process notifies the listener about the finished verification.
         * It provides a list with the verified and one with the unverified products.
         *
         * @param verifiedProducts   the list of verified products
         * @param unverifiedProducts the list of unverified products
         */
        public void onProductVerificationFinished(ArrayList<PaymentService.ProductVerificationInfo> verifiedProducts, ArrayList<PaymentService.ProductVerificationInfo> unverifiedProducts);

    }

}
