/*
 * Runs purchase synchronization end to end. PaymentDispatcher queues a service start, and the test
 * builds PaymentService from that intent as the host would. The service then asks the local
 * server's purchases path and writes the answer into the database. The server answers with what
 * PurchasesHandler recorded for the app id, and with 403 when no app id is stored. Results are
 * checked as toasts shown by a registered PaymentResponseHandler and as rows read through the
 * DAOs.
 */
package com.zenratra.keosklib.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenratra.keosklib.R;
import com.zenratra.keosklib.database.DatabaseFacade;
import com.zenratra.keosklib.database.DatabaseManager;
import com.zenratra.keosklib.database.factory.DAOFactory;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import kioskserver.PurchasesHandler;

/**
 * Purchase synchronization through PaymentService, driven as the host drives it (job 1).
 */
public class PaymentServiceTest extends PaymentTestBase {

    /** Synchronizes as the app does; the host starts the service. */
    private ServiceController<PaymentService> synchronize() {
        PaymentDispatcher.synchronizePurchases(mApp);
        // Robolectric only records the service start, so the test takes the queued intent and runs
        // the service itself.
        Intent intent = shadowOf(mApp).getNextStartedService();
        // Start id 1; the test later sends start id 2 to the same service.
        return Robolectric.buildService(PaymentService.class, intent).create().startCommand(0, 1);
    }

    private boolean toastShown(int text) {
        return mActivity.getString(text).equals(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void synchronizationReplacesTheUsersPurchasesWithTheServersAnswer() throws Exception {
        setAppId("app-1");
        // An older purchase for mag-old must be gone afterwards, showing that the answer replaces
        // the stored purchases.
        DatabaseFacade.addPurchase(null, mApp, "", 0, true, "", "", "mag-old");
        Map<String, Object> magazine = new HashMap<>();
        magazine.put("magId", "mag-7");
        magazine.put("title", "Seven");
        PurchasesHandler.recordMagazine("app-1", magazine);
        Map<String, Object> subscription = new HashMap<>();
        // Only subscription_id 4 is asserted; the other values just complete the recorded
        // subscription.
        subscription.put("area_id", 2);
        subscription.put("price_id", 30);
        subscription.put("subscription_id", 4);
        subscription.put("user_id", 9);
        PurchasesHandler.recordSubscription("app-1", subscription);
        registerHandler();

        ServiceController<PaymentService> service = synchronize();
        // a second request while the first runs is dropped
        service.startCommand(0, 2);
        await(() -> toastShown(R.string.synchronization_successfull));

        assertTrue(ShadowToast.showedToast(mActivity.getString(R.string.synchronization_started)));
        // Two toasts, started and successful; the dropped request adds none.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(1, sent(PurchasesHandler.PATH, "app_id").size());
        DAOFactory daos = DatabaseManager.getInstance().getDAOFactory();
        // After synchronization, mag-7 is the only purchase left for app-1.
        assertEquals(1, daos.getPurchaseDAO(mApp).select("app-1").size());
        assertEquals("mag-7", daos.getPurchaseDAO(mApp).select("app-1").get(0).getMagID());
        assertEquals("Seven", daos.getMagazineCoverAttributesDAO(mApp).select("mag-7").get(0).getTitle());
        assertEquals(4, daos.getSubscriptionDAO(mApp).select().get(0).getSubscriptionID());
    }

    @Test
    public void a403IsRetriedTwiceMoreThenTheFailureIsShown() throws Exception {
        // no app id: the server answers 403
        registerHandler();
        synchronize();
        await(() -> toastShown(R.string.synchronization_not_successfull_online));
        // Three requests: the first plus the two retries after 403 answers.
        assertEquals(3, sent(PurchasesHandler.PATH, "app_id").size());
    }
}
