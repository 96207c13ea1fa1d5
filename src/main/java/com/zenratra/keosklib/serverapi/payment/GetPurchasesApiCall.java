package com.zenratra.keosklib.serverapi.payment;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.serverapi.AbstractGenericAPICall;
import com.zenratra.keosklib.serverapi.auth.Authentificator;
import com.zenratra.keosklib.util.Log;
import com.zenratra.keosklib.util.Util;

import java.util.ArrayList;

/**
 * Asks the server for the magazines and subscriptions that this device's user has bought. It sends
 * the app id and UUID that the {@link Authentificator} stored.
 */
public class GetPurchasesApiCall extends AbstractGenericAPICall<GetPurchasesApiCall.GetPurchasesResponse> {

    private static final String LOG_TAG = GetPurchasesApiCall.class.getSimpleName();

    /**
     * How often this call has been sent before; 0 for the first attempt.
     */
    private final int mNrOfRetries;

    private GetPurchasesApiCallListener mListener;

    public GetPurchasesApiCall(Context context, int nrOfRetries) {
        super(context);
        // 0 marks the first attempt; onResponseReceived picks its path from this count.
        mNrOfRetries = nrOfRetries;
        setUrlString(Util.getServerUrlBase() + "/clientapi/v2/purchases");
        setPutParamDataType(PutParamDataType.POST);

        SharedPreferences preferences = context.getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE);
        // Missing ids are sent as empty strings.
        getPutParameters().put("app_id", emptyIfNull(preferences.getString(Authentificator.APP_ID_KEY, null)));
        getPutParameters().put("udid", emptyIfNull(preferences.getString(Authentificator.UUID_KEY, null)));
    }

    /**
     * A parameter value as it is sent (the base call URL-encodes it); null is sent empty.
     */
    static String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    /**
     * Sets the listener, which also gets the generic callbacks.
     */
    public void setGetPurchasesApiCallListener(GetPurchasesApiCallListener listener) {
        mListener = listener;
        // Kept in both places: mListener for the purchase callbacks, the base for the generic
        // ones.
        setListener(listener);
    }

    @Override
    protected boolean shouldDownloadData() {
        return true;
    }

    /**
     * A 200 answer goes to the listener parsed. Any other answer of the first attempt goes to the
     * listener as it is (no response, with its status code), so that the listener judges it; a retry
     * that fails again asks to be sent again with its own retry count.
     */
    @Override
    protected void onResponseReceived(String result, int statusCode) {
        // Without a listener the answer is dropped.
        if (mListener == null) {
            return;
        }
        if (statusCode == 200) {
            GetPurchasesResponse response = null;
            try {
                // Gson returns null for an empty body, so that ends as an abort just like a parse
                // error.
                response = new Gson().fromJson(result, GetPurchasesResponse.class);
            } catch (JsonParseException e) {
                Log.w(LOG_TAG, "purchases could not be parsed", e);
            }
            if (response != null) {
                mListener.onCallFinished(getUrlString(), response, statusCode);
            } else {
                mListener.onCallAborted(getUrlString(), false, statusCode, "Failed to parse response");
            }
        } else if (mNrOfRetries > 0) {
            // A failed retry passes its own count on; this call is not resent by itself.
            mListener.onCallNeedsToBeSentAgain(getUrlString(), mNrOfRetries);
        } else {
            // A failure of the first attempt ends as finished with a null response, so the
            // listener must check the status code.
            mListener.onCallFinished(getUrlString(), null, statusCode);
        }
    }

    /**
     * The server's answer: the bought magazines and subscriptions.
     */
    public static class GetPurchasesResponse {
        /**
         * Null when the JSON omits the key.
         */
        private ArrayList<CoverItem> magazines;
        private ArrayList<Subscription> subscriptions;

        public ArrayList<CoverItem> getMagazines() {
            return magazines;
        }

        public ArrayList<Subscription> getSubscriptions() {
            return subscriptions;
        }

        @Override
        public String toString() {
            return "magazines: " + magazines + "; subscriptions: " + subscriptions;
        }
    }

    /**
     * A subscription that the user has bought.
     */
    public static class Subscription {
        /**
         * Filled by field name; 0 when a key is missing.
         */
        private int area_id;
        private int price_id;
        private int subscription_id;
        private int user_id;

        public int getArea_id() {
            return area_id;
        }

        public int getPrice_id() {
            return price_id;
        }

        public int getSubscription_id() {
            return subscription_id;
        }

        /**
         * The user's ID on the server.
         */
        public int getUser_id() {
            return user_id;
        }

        @Override
        public String toString() {
            return "subscription id: " + subscription_id + "; price id: " + price_id + "; area id: " + area_id;
        }
    }

    public interface GetPurchasesApiCallListener extends GenericApiCallListener<GetPurchasesResponse> {

        /**
         * The call failed and can be sent again.
         *
         * @param nrOfRetries how often the failed call had been sent again before
         */
        void onCallNeedsToBeSentAgain(String urlString, int nrOfRetries);
    }
}
