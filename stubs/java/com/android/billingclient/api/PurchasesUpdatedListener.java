// Stand-in for Google Play Billing's PurchasesUpdatedListener (see BillingClient): the members that
// GoogleBillingClientLifecycle calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * Told how a billing flow ended, with the purchases it made.
 */
public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
