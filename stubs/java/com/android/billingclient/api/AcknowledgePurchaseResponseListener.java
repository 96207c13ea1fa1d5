// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (see BillingClient): the members that
// GoogleBillingClientLifecycle calls.
package com.android.billingclient.api;

/**
 * Told when an acknowledgement is done.
 */
public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
