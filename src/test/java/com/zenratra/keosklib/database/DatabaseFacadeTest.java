/*
 * Checks DatabaseFacade on a Robolectric application. The active user is the app id stored in
 * shared preferences. Deleting and re-adding purchases touches only that user's rows, and nothing
 * is stored when no id is set. addMagazineAttribute copies a parsed CoverItem into a
 * MagazineCoverAttributes row. Each test sets its user with authentify before calling the facade.
 */
package com.zenratra.keosklib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.gson.Gson;
import com.zenratra.keosklib.cover.CoverItem;
import com.zenratra.keosklib.database.interfaces.PurchaseInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import database.MagazineCoverAttributes;
import database.Purchase;

/**
 * The rules of DatabaseFacade that the purchase synchronisation rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseFacadeTest {

    private final Application mApp = RuntimeEnvironment.getApplication();

    /** Stores the app id as authentication does. */
    private void authentify(String appId) {
        // commit writes synchronously, so the next facade call already sees the id.
        mApp.getSharedPreferences("MyDataDocument", Context.MODE_PRIVATE).edit().putString("appId", appId).commit();
    }

    @Test
    public void synchronisationReplacesThePurchasesOfTheActiveUserOnly() {
        authentify("other");
        // A row for another user, which the later delete must leave alone; passing null as the
        // response stores without reporting a status.
        DatabaseFacade.addPurchase(null, mApp, "p", 0, true, "", "", "mag-other");
        authentify("42");
        DatabaseFacade.DatabaseResponse response = new DatabaseFacade.DatabaseResponse();
        DatabaseFacade.addPurchase(response, mApp, "", 0, true, "", "", "old");
        assertEquals(DatabaseFacade.Status.SUCCESS, response.status);

        // as PaymentService stores an answer of the server
        DatabaseFacade.deleteRegisteredPurchasesForActiveUser(null, mApp);
        DatabaseFacade.addPurchase(response, mApp, "", 0, true, "", "", "new1");
        DatabaseFacade.addPurchase(response, mApp, "", 0, true, "", "", "new2");

        PurchaseInterface purchases = DatabaseManager.getInstance().getDAOFactory().getPurchaseDAO(mApp);
        // Rows for app id "42": "old" is gone, and new1 and new2 come back in insertion order.
        List<Purchase> mine = purchases.select("42");
        assertEquals(2, mine.size());
        assertEquals("new1", mine.get(0).getMagID());
        assertEquals("new2", mine.get(1).getMagID());
        // The other user's row survives the delete of the active user's purchases.
        assertEquals(1, purchases.select("other").size());
    }

    @Test
    public void withoutAnActiveUserNothingIsStored() {
        // authentify is not called in this test, so there is no active user: the add fails with a
        // non-empty message and the delete fails too.
        DatabaseFacade.DatabaseResponse response = new DatabaseFacade.DatabaseResponse();
        DatabaseFacade.addPurchase(response, mApp, "", 0, true, "", "", "mag");
        assertEquals(DatabaseFacade.Status.FAILED, response.status);
        assertTrue(response.message.length() > 0);
        response = new DatabaseFacade.DatabaseResponse();
        DatabaseFacade.deleteRegisteredPurchasesForActiveUser(response, mApp);
        assertEquals(DatabaseFacade.Status.FAILED, response.status);
    }

    @Test
    public void addMagazineAttributeStoresThePurchasedMagazine() {
        // bytes is 123456789012, above the int range, so the final assert shows the value stays a
        // long through the copy.
        CoverItem item = new Gson().fromJson("{\"magId\":\"m1\",\"title\":\"Spring\",\"pages\":48,"
                + "\"publishTimestamp\":1700000000,\"forSale\":true,\"externalMagId\":\"ext1\","
                + "\"category\":\"news\",\"largeCoverUrl\":\"https://localhost/l.jpg\",\"bytes\":123456789012}",
                CoverItem.class);
        DatabaseFacade.addMagazineAttribute(mApp, item);

        List<MagazineCoverAttributes> rows = DatabaseManager.getInstance().getDAOFactory()
                .getMagazineCoverAttributesDAO(mApp).select("m1");
        assertEquals(1, rows.size());
        MagazineCoverAttributes row = rows.get(0);
        assertEquals("Spring", row.getTitle());
        assertEquals(48, row.getPages());
        assertEquals(1700000000L, row.getPublishTimestamp());
        assertTrue(row.getForSale());
        assertEquals("ext1", row.getMagExtID());
        assertEquals("news", row.getCategory());
        assertEquals("https://localhost/l.jpg", row.getLargeCoverUrl());
        assertEquals(123456789012L, row.getBytes());
    }
}
