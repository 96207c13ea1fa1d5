/*
 * Drives PaymentDispatcher against a BillingClient whose store the tests fill with products and
 * purchases, checking product lookups, purchase flows and restores. Paid or restored purchases end
 * at the local server's verification path. The tests read the tokens sent there through
 * verifiedTokens and check whether each purchase got acknowledged. startWithIssueDetails adds
 * issue-1, starts billing and fetches its details first, because a product whose details were
 * never fetched starts nothing. Every step that posts work is followed by idling the main looper,
 * or by await or pass, which idle repeatedly.
 */
package com.zenratra.keosklib.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.zenratra.keosklib.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import kioskserver.VerificationHandler;

/**
 * Product information, purchase and restore through the billing stand-in (jobs 2 to 4).
 */
public class GoogleBillingTest extends PaymentTestBase {

    /**
     * Copies the varargs into a mutable ArrayList, the type getProductInformation is given.
     */
    private static ArrayList<PaymentService.ProductInfoQuery> queries(PaymentService.ProductInfoQuery... queries) {
        return new ArrayList<>(Arrays.asList(queries));
    }

    /** Starts billing as the app does, with the details of issue-1 (magazine mag-1) retrieved. */
    private void startWithIssueDetails() {
        BillingClient.addProduct("issue-1", BillingClient.SkuType.INAPP, "1,99 €");
        startBilling();
        PaymentDispatcher.getProductInformation(mApp, queries(new PaymentService.ProductInfoQuery("mag-1", "ext-1", "issue-1", Constants.PurchaseType.SINGLE_ISSUE)));
        // Runs the callbacks the billing client posted, so the details are in place before any
        // purchase starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void buy(String productId) {
        // "mag-1" matches the magazine of the details query; the statistics log checked later
        // names it.
        PaymentDispatcher.startPurchase(mApp, mActivity, "Title", "mag-1", productId, "7", 3001, 12, Constants.PurchaseType.SINGLE_ISSUE);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void productInformationAnswersTheProductsTheStoreKnows() throws Exception {
        BillingClient.addProduct("issue-1", BillingClient.SkuType.INAPP, "1,99 €");
        BillingClient.addProduct("abo-1", BillingClient.SkuType.SUBS, "9,99 €");
        List<ProductInfoResult> results = new ArrayList<>();
        // Registered before billing starts, so the product info response reaches this list.
        registerHandler(new PaymentResponseHandler(mActivity) {
            @Override
            protected void onProductInfosRetrieved(ArrayList<ProductInfoResult> productInfoResults) {
                results.addAll(productInfoResults);
            }
        });
        startBilling();
        PaymentDispatcher.getProductInformation(mApp, queries(
                new PaymentService.ProductInfoQuery("mag-1", "ext-1", "issue-1", Constants.PurchaseType.SINGLE_ISSUE),
                new PaymentService.ProductInfoQuery(null, null, "abo-1", Constants.PurchaseType.SUBSCRIPTION),
                new PaymentService.ProductInfoQuery("mag-2", "ext-2", "unknown", Constants.PurchaseType.SINGLE_ISSUE)));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, results.size());
        // Sorting by product id makes the assertions independent of arrival order: abo-1 comes
        // before issue-1.
        results.sort((a, b) -> a.productInfo.productID.compareTo(b.productInfo.productID));
        assertEquals("abo-1", results.get(0).productInfo.productID);
        assertEquals("issue-1", results.get(1).productInfo.productID);
        assertEquals("mag-1", results.get(1).magazineID);
        assertEquals("ext-1", results.get(1).externalMagazineID);
        assertEquals("1,99 €", results.get(1).productInfo.price);
    }

    @Test
    public void paidPurchaseIsVerifiedAcknowledgedCountedAndSynchronized() throws Exception {
        setAppId("app-1");
        startWithIssueDetails();
        BillingClient.setNextFlowResponseCode(BillingClient.BillingResponseCode.OK);
        buy("issue-1");

        // peekNextStartedService leaves the intent queued, so getNextStartedService can read its
        // action next.
        await(() -> shadowOf(mApp).peekNextStartedService() != null);
        assertEquals(Constants.PaymentServiceActions.SYNCHRONIZE_PURCHASES.getActionString(), shadowOf(mApp).getNextStartedService().getAction());
        assertEquals(Arrays.asList("issue-1"), sent(VerificationHandler.PATH, "product_id"));
        List<Purchase> owned = new ArrayList<>();
        // A second client lists the owned in-app purchases from the shared store.
        BillingClient.newBuilder(mApp).setListener((result, purchases) -> { }).build()
                .queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> owned.addAll(purchases));
        shadowOf(Looper.getMainLooper()).idle();
        // The token sent for verification is the one the store recorded for the new purchase.
        assertEquals(verifiedTokens().get(0), owned.get(0).getPurchaseToken());
        assertTrue(owned.get(0).isAcknowledged());
        assertTrue(ShadowLog.getLogsForTag("Statistics").get(0).msg.contains("magId: mag-1"));
    }

    @Test
    public void cancelledPurchaseStartsARestore() throws Exception {
        setAppId("app-1");
        registerHandler();
        startWithIssueDetails();
        // No flow response code is set, and the test expects the flow to end as cancelled; the
        // restore then verifies issue-0, not issue-1.
        Purchase owned = BillingClient.addPurchase("issue-0", BillingClient.SkuType.INAPP, Purchase.PurchaseState.PURCHASED);
        buy("issue-1");
        await(owned::isAcknowledged);
        assertEquals(Arrays.asList(owned.getPurchaseToken()), verifiedTokens());
    }

    @Test
    public void developerErrorShowsTheFailureToast() {
        registerHandler();
        startWithIssueDetails();
        BillingClient.setNextFlowResponseCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR);
        buy("issue-1");
        // DEVELOPER_ERROR is code 5 in the billing library; startsWith allows any response text
        // after "Response: ".
        String expected = mActivity.getString(R.string.purchase_failed, "Purchase failed. Result code: 5. Response: ");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(expected));
    }

    @Test
    public void alreadyOwnedStartsARestoreAndAProductWithoutDetailsDoesNothing() throws Exception {
        setAppId("app-1");
        registerHandler();
        startWithIssueDetails();
        Purchase owned = BillingClient.addPurchase("issue-0", BillingClient.SkuType.INAPP, Purchase.PurchaseState.PURCHASED);
        BillingClient.setNextFlowResponseCode(BillingClient.BillingResponseCode.OK);
        // Even with an OK flow, a product without fetched details sends nothing and shows no
        // toast.
        buy("no-details");
        // Gives any posted work 300 ms to run before checking that nothing happened.
        pass(300);
        assertTrue(verifiedTokens().isEmpty());
        assertEquals(0, ShadowToast.shownToastCount());

        // ITEM_ALREADY_OWNED turns the purchase into a restore of what the store holds.
        BillingClient.setNextFlowResponseCode(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED);
        buy("issue-1");
        await(owned::isAcknowledged);
        assertEquals(Arrays.asList(owned.getPurchaseToken()), verifiedTokens());
    }

    @Test
    public void restoreSendsEachPurchasedPurchaseForVerification() throws Exception {
        setAppId("app-1");
        startBilling();
        Purchase issue = BillingClient.addPurchase("issue-1", BillingClient.SkuType.INAPP, Purchase.PurchaseState.PURCHASED);
        Purchase abo = BillingClient.addPurchase("abo-1", BillingClient.SkuType.SUBS, Purchase.PurchaseState.PURCHASED);
        // The pending purchase is not sent, so only two tokens reach the server.
        BillingClient.addPurchase("issue-2", BillingClient.SkuType.INAPP, Purchase.PurchaseState.PENDING);
        PaymentDispatcher.restorePurchases(mApp);
        await(() -> issue.isAcknowledged() && abo.isAcknowledged());
        // Compared as sets because the test does not fix the order of verification.
        assertEquals(new HashSet<>(Arrays.asList(issue.getPurchaseToken(), abo.getPurchaseToken())), new HashSet<>(verifiedTokens()));
    }

    @Test
    public void failingVerificationIsRetriedThreeTimesThenDropped() throws Exception {
        // no app id: the server answers 403, and the call asks to be sent again
        startBilling();
        Purchase issue = BillingClient.addPurchase("issue-1", BillingClient.SkuType.INAPP, Purchase.PurchaseState.PURCHASED);
        PaymentDispatcher.restorePurchases(mApp);
        // Four requests are the first attempt plus three retries; pass(3000) then shows that no
        // fifth one follows.
        await(() -> verifiedTokens().size() == 4);
        pass(3000);
        assertEquals(4, verifiedTokens().size());
        assertFalse(issue.isAcknowledged());
    }
}
