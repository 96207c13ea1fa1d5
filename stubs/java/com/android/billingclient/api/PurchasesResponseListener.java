// Stand-in for Google Play Billing's PurchasesResponseListener (see BillingClient): the members that
// GoogleBillingClientLifecycle calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * Told the user's purchases of the asked type.
 */
public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
