package com.zenratra.keosklib.serverapi.payment;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zenratra.keosklib.payment.Constants;
import com.zenratra.keosklib.payment.PaymentService;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.serverapi.auth.Authentificator;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

/**
 * Sends a purchase to the server, which verifies it and records it for this device's user. It
 * sends the app id and UUID that the {@link Authentificator} stored.
 */
public class ProductVerificationApiCall extends AbstractGenericAPICall<ProductVerificationApiCall.ProductVerificationResponse> {

    private static final String LOG_TAG = ProductVerificationApiCall.class.getSimpleName();

    /**
     * Kept to be handed back: in the response on success, and to the listener when the call must
     * be sent again.
     */
    private final PaymentService.ProductVerificationInfo mProductVerificationInfo;
    private final Constants.PaymentProvider mPaymentProvider;
    private final String mMagId;
    private final boolean mIsRestore;
    /**
     * How often this call has been sent before; 0 for the first attempt.
     */
    private final int mNrOfRetries;

    private ProductVerificationApiCallListener mListener;

    public ProductVerificationApiCall(Context context, PaymentService.ProductVerificationInfo productVerificationInfo, Constants.PaymentProvider paymentProvider, String magId, boolean isRestore, int nrOfRetries) {
        super(context);
        mProductVerificationInfo = productVerificationInfo;
        mPaymentProvider = paymentProvider;
        mMagId = magId;
        mIsRestore = isRestore;
        mNrOfRetries = nrOfRetries;
        setUrlString(Util.getServerUrlBase() + "/clientapi/v2/purchases/verify");
        setPutParamDataType(PutParamDataType.POST);

        // Same preferences file as Util.PREFERENCES_NAME; the app id and UUID are read from it
        // under the Authentificator keys.
        SharedPreferences preferences = context.getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE);
        getPutParameters().put("app_id", GetPurchasesApiCall.emptyIfNull(preferences.getString(Authentificator.APP_ID_KEY, null)));
        getPutParameters().put("udid", GetPurchasesApiCall.emptyIfNull(preferences.getString(Authentificator.UUID_KEY, null)));
        // String.valueOf sends a null provider as the text "null"; restore is sent as "true" or
        // "false".
        getPutParameters().put("payment_provider", String.valueOf(paymentProvider));
        getPutParameters().put("product_id", GetPurchasesApiCall.emptyIfNull(productVerificationInfo.productID));
        getPutParameters().put("receipt", GetPurchasesApiCall.emptyIfNull(productVerificationInfo.receipt));
        getPutParameters().put("signature", GetPurchasesApiCall.emptyIfNull(productVerificationInfo.signature));
        getPutParameters().put("purchase_token", GetPurchasesApiCall.emptyIfNull(productVerificationInfo.purchaseToken));
        getPutParameters().put("mag_id", GetPurchasesApiCall.emptyIfNull(magId));
        getPutParameters().put("restore", String.valueOf(isRestore));
    }

    /**
     * Sets the listener, which also gets the generic callbacks.
     */
    public void setProductVerificationApiCallListener(ProductVerificationApiCallListener listener) {
        // Kept apart from the generic listener so onResponseReceived can reach the verification
        // callbacks.
        mListener = listener;
        setListener(listener);
    }

    @Override
    protected boolean shouldDownloadData() {
        return true;
    }

    /**
     * A 200 answer goes to the listener parsed. A call that got no answer, a 403 (the device is not
     * authenticated yet) or a server error asks to be sent again with its own retry count; any other
     * answer aborts it.
     */
    @Override
    protected void onResponseReceived(String result, int statusCode) {
        // Without a listener the answer is dropped, as nothing could receive it.
        if (mListener == null) {
            return;
        }
        if (statusCode == 200) {
            ProductVerificationResponse response = null;
            try {
                // Gson returns null for an empty body, which is then aborted like a body that
                // fails to parse.
                response = new Gson().fromJson(result, ProductVerificationResponse.class);
            } catch (JsonParseException e) {
                Log.w(LOG_TAG, "verification could not be parsed", e);
            }
            if (response != null) {
                // The field is transient, so Gson neither fills it nor expects it; it is set here
                // from the request.
                response.productVerificationInfo = mProductVerificationInfo;
                mListener.onCallFinished(getUrlString(), response, statusCode);
            } else {
                mListener.onCallAborted(getUrlString(), false, statusCode, "Failed to parse response");
            }
        } else if (statusCode == 0 || statusCode == 403 || statusCode >= 500) {
            // The retry count is passed on unchanged; raising it and sending again is up to the
            // listener.
            mListener.onCallNeedsToBeSentAgain(getUrlString(), mProductVerificationInfo, mPaymentProvider, mMagId, mIsRestore, mNrOfRetries);
        } else {
            // Any other code, such as 201 or 404, aborts with the raw body as the message.
            mListener.onCallAborted(getUrlString(), false, statusCode, result);
        }
    }

    /**
     * The server's answer: whether the purchase is verified.
     */
    public static class ProductVerificationResponse {
        /**
         * Stays false when the body has no verified field.
         */
        private boolean verified;
        private transient PaymentService.ProductVerificationInfo productVerificationInfo;

        public boolean isVerified() {
            return verified;
        }

        /**
         * The purchase that was sent for verification.
         */
        public PaymentService.ProductVerificationInfo getProductVerificationInfo() {
            return productVerificationInfo;
        }
    }

    public interface ProductVerificationApiCallListener extends GenericApiCallListener<ProductVerificationResponse> {

        /**
         * The call failed and can be sent again with the same arguments.
         *
         * @param nrOfRetries how often the failed call had been sent again before
         */
        void onCallNeedsToBeSentAgain(String urlString, PaymentService.ProductVerificationInfo productVerificationInfo, Constants.PaymentProvider paymentProvider, String magId, boolean isRestore, int nrOfRetries);
    }
}
