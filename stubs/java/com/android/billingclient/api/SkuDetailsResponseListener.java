// Stand-in for Google Play Billing's SkuDetailsResponseListener (see BillingClient): the members that
// GoogleBillingClientLifecycle calls.
package com.android.billingclient.api;

import java.util.List;

/**
 * Told the details of the products a query asked for.
 */
public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
