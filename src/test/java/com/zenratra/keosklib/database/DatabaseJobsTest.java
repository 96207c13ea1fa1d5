/*
 * Exercises the DAOs from DatabaseManager's DAOFactory and MagazineOfflineTextCheck. Cover
 * attribute rows replace one another per magazine id and keep category through an update. They
 * come back by a list of ids in a fixed order. Subscriptions refuse a duplicate and are deleted by
 * external user id. Stored text XML is parsed by page number, and an old copy is skipped while
 * online but used offline.
 */
package com.zenratra.keosklib.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.zenratra.keosklib.database.factory.DAOFactory;
import com.zenratra.keosklib.database.interfaces.MagazineCoverAttributesInterface;
import com.zenratra.keosklib.database.interfaces.SubscriptionInterface;
import com.zenratra.keosklib.magazine.search.TextXmlMap;
import com.zenratra.keosklib.offline.MagazineOfflineTextCheck;
import com.zenratra.keosklib.util.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;

import database.MagListXML;
import database.MagazineCoverAttributes;
import database.Subscription;

/**
 * The jobs of the database: cover attributes, subscriptions and the offline text, each test on
 * the database of a new application, reached through DatabaseManager as the library reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseJobsTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final DAOFactory mFactory = DatabaseManager.getInstance().getDAOFactory();

    /**
     * Fills the insert with fixed values; only magId, title and the publish time vary, plus an
     * "ext-" string built from magId, while category "news" is later checked to survive an update.
     */
    private long insertCover(MagazineCoverAttributesInterface dao, String magId, String title, long published) {
        return dao.insert(1, 2L, "details", 3, 4, 5, true, false, true, 6, magId, 7, 8, published, title, 9,
                "xs", "s", "m", "l", "xl", "ext-" + magId, "news", true, 10, 11L, "share");
    }

    @Test
    public void coverAttributesAreReplacedUpdatedSelectedAndDeleted() {
        MagazineCoverAttributesInterface dao = mFactory.getMagazineCoverAttributesDAO(mApp);
        long firstId = insertCover(dao, "A", "first", 100L);
        long secondId = insertCover(dao, "A", "second", 100L);
        // Each insert returns a new id, yet select("A") finds one row titled "second": a second
        // insert for the same magazine replaces the first.
        assertNotEquals(firstId, secondId);
        List<MagazineCoverAttributes> rows = dao.select("A");
        assertEquals(1, rows.size());
        assertEquals("second", rows.get(0).getTitle());
        assertEquals("news", rows.get(0).getCategory());

        insertCover(dao, "B", "bee", 200L);
        // update takes one argument fewer than insert, and the asserts show category keeps "news"
        // while the null cover urls overwrite the stored ones.
        dao.update(0, 0L, "new details", 0, 0, 0, false, true, false, 0, "A", 70, 80, 300L, "updated", 0,
                null, null, null, null, null, "extA", false, 12, 13L, "url");
        MagazineCoverAttributes a = mFactory.getMagazineCoverAttributesDAO(mApp).select("A").get(0);
        assertEquals("updated", a.getTitle());
        assertEquals(80, a.getPages());
        assertEquals(300L, a.getPublishTimestamp());
        assertTrue(a.getHasIndex());
        assertNull(a.getXsmallCoverUrl());
        assertEquals("news", a.getCategory());
        assertEquals(2, dao.selectAll().size());

        // "unknown" is skipped, and the rows come back as A then B although B was asked for first.
        List<MagazineCoverAttributes> byIds = dao.selectByIds(new String[]{"B", "unknown", "A"});
        assertEquals(2, byIds.size());
        assertEquals("A", byIds.get(0).getMagID());
        assertEquals("B", byIds.get(1).getMagID());

        dao.delete("A");
        assertEquals(0, dao.select("A").size());
        assertEquals(1, dao.selectAll().size());
    }

    @Test
    public void subscriptionsSkipDuplicatesAndAreDeletedPerUser() {
        SubscriptionInterface dao = mFactory.getSubscriptionDAO(mApp);
        // A successful insert returns a positive id.
        assertTrue(dao.insert(1, 2, 3, "ext7", 7) > 0);
        // Same user and external id with only the price changed (99) counts as a duplicate and
        // returns 0.
        assertEquals(0, dao.insert(1, 99, 3, "ext7", 7));
        assertTrue(dao.insert(1, 2, 3, "ext8", 8) > 0);
        assertEquals(2, dao.select().size());

        // Deletes by external user id, leaving only user 8's subscription.
        dao.delete("ext7");
        List<Subscription> left = dao.select();
        assertEquals(1, left.size());
        assertEquals(8, left.get(0).getUserID());
    }

    @Test
    public void offlineTextIsReadFromTheStoredXmlUnlessOutdatedWhileOnline() {
        AppConfig.getInstance(mApp);
        byte[] xml = "<textmap><page number=\"1\">Hello</page><page number=\"2\">World</page><more/></textmap>"
                .getBytes(StandardCharsets.UTF_8);
        // Stores the XML directly through greenDAO, keyed by URL and stamped with a date.
        database.MagListXMLDao xmlDao = new DatabaseHelper().getConnectionGreenDao(mApp).getMagListXMLDao();
        xmlDao.insert(new MagListXML("http://localhost/fresh", xml, new Date()));
        // Two hours old: while online this copy is treated as outdated, unlike the one stamped
        // now.
        xmlDao.insert(new MagListXML("http://localhost/old", xml, new Date(System.currentTimeMillis() - 2 * 3600 * 1000L)));

        // No stored row for this URL gives null.
        assertNull(new MagazineOfflineTextCheck(mApp, "http://localhost/none").getTextXml());
        TextXmlMap text = new MagazineOfflineTextCheck(mApp, "http://localhost/fresh").getTextXml();
        // Each page's number attribute becomes its map key; the <more/> element adds no entry.
        assertEquals("Hello", text.getPageTexts().get(1));
        assertEquals("World", text.getPageTexts().get(2));
        assertNull(new MagazineOfflineTextCheck(mApp, "http://localhost/old").getTextXml());

        // offline, an old copy is still used
        shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network the same two-hour-old copy is parsed and returned.
        assertEquals("World", new MagazineOfflineTextCheck(mApp, "http://localhost/old").getTextXml().getPageTexts().get(2));
    }
}
