// Stand-in for Google Play Billing's BillingResult (see BillingClient): the members that
// GoogleBillingClientLifecycle calls.
package com.android.billingclient.api;

/**
 * The outcome of a billing call: a {@link BillingClient.BillingResponseCode} and a debug message.
 */
public class BillingResult {

    private final int mResponseCode;
    private final String mDebugMessage;

    BillingResult(int responseCode, String debugMessage) {
        mResponseCode = responseCode;
        mDebugMessage = debugMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getDebugMessage() {
        return mDebugMessage;
    }

    @Override
    public String toString() {
        return "response code: " + mResponseCode + "; debug message: " + mDebugMessage;
    }
}
