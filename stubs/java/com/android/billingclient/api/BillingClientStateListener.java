// Stand-in for Google Play Billing's BillingClientStateListener (see BillingClient): the members that
// GoogleBillingClientLifecycle calls.
package com.android.billingclient.api;

/**
 * Told when the connection to the store is set up or lost.
 */
public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
