/*
 * Feeds lists of ProductVerificationInfo to VerifyProducts and records the two lists its listener
 * gets, verified and unverified, as consecutive entries of mResults. The server accepts only
 * purchases recorded through VerificationHandler.recordPurchase. It refuses a request without a
 * token, and it answers 403 when no app id is stored.
 */
package com.zenratra.keosklib.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kioskserver.VerificationHandler;

/**
 * VerifyProducts against the server stand-in (job 5).
 */
public class VerifyProductsTest extends PaymentTestBase {

    private final List<List<PaymentService.ProductVerificationInfo>> mResults = new ArrayList<>();

    private void verify(PaymentService.ProductVerificationInfo... infos) {
        VerifyProducts verifyProducts = new VerifyProducts(mApp, new ArrayList<>(Arrays.asList(infos)), Constants.PaymentProvider.GOOGLE, "mag-1", true);
        // Verified goes to index 0 and unverified to index 1; the tests wait for the first add.
        verifyProducts.setListener((verified, unverified) -> {
            mResults.add(verified);
            mResults.add(unverified);
        });
        verifyProducts.verify();
    }

    private static PaymentService.ProductVerificationInfo info(String productId, String token) {
        // Only the product id and the token vary between infos.
        return new PaymentService.ProductVerificationInfo(productId, "{}", "", null, token, false);
    }

    @Test
    public void productsAreVerifiedOneAfterAnotherAndAbortedOnesDropped() throws Exception {
        setAppId("app-1");
        VerificationHandler.recordPurchase("issue-1", "t1");
        // the third lacks its purchase token: the server refuses it (400) and the call is aborted
        verify(info("issue-1", "t1"), info("issue-2", "t2"), info("issue-3", null));
        await(() -> !mResults.isEmpty());

        // The requests go out in order, and the null token is sent as an empty string.
        assertEquals(Arrays.asList("t1", "t2", ""), verifiedTokens());
        assertEquals(1, mResults.get(0).size());
        assertEquals("issue-1", mResults.get(0).get(0).productID);
        // issue-2 reached the server unrecorded, so it is unverified; the aborted issue-3 lands in
        // neither list.
        assertEquals(1, mResults.get(1).size());
        assertEquals("issue-2", mResults.get(1).get(0).productID);
    }

    @Test
    public void callThatAsksToBeSentAgainIsRetriedThreeTimesAfterTwoSeconds() throws Exception {
        // no app id: the server answers 403, and the call asks to be sent again
        long start = System.currentTimeMillis();
        verify(info("issue-1", "t1"));
        await(() -> !mResults.isEmpty());

        // Four attempts with a 2 s wait before each retry make at least 3 × 2000 = 6000 ms.
        assertTrue(System.currentTimeMillis() - start >= 6000);
        assertEquals(4, verifiedTokens().size());
        // Once the retries run out, the product is in neither list.
        assertTrue(mResults.get(0).isEmpty() && mResults.get(1).isEmpty());
    }
}
