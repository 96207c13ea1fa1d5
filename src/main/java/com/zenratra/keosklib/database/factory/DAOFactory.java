package com.zenratra.keosklib.database.factory;

import android.content.Context;

import com.zenratra.keosklib.database.dao.MagListXMLGreenDAO;
import com.zenratra.keosklib.database.dao.MagazineCoverAttributesGreenDAO;
import com.zenratra.keosklib.database.dao.PurchaseGreenDAO;
import com.zenratra.keosklib.database.dao.SubscriptionGreenDAO;
import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.MagListXMLInterface;
import com.zenratra.keosklib.database.interfaces.MagazineCoverAttributesInterface;
import com.zenratra.keosklib.database.interfaces.PurchaseInterface;
import com.zenratra.keosklib.database.interfaces.SubscriptionInterface;

/**
 * Hands out the DAOs of the database, each built on the database helper the factory was made for.
 */
public class DAOFactory {

    private final DatabaseHelperInterface mDatabaseHelper;

    /**
     * Private: factories are made only through getDAOFactory.
     */
    private DAOFactory(DatabaseHelperInterface databaseHelper) {
        mDatabaseHelper = databaseHelper;
    }

    /**
     * Returns a factory whose DAOs use the given database helper
     *
     * @param databaseHelper the helper of the app's database
     * @return the DAO factory
     */
    public static DAOFactory getDAOFactory(DatabaseHelperInterface databaseHelper) {
        // Each call makes a new factory; nothing is cached.
        return new DAOFactory(databaseHelper);
    }

    /**
     * Each getter builds a new DAO, which takes the session the helper gives for this context at
     * that moment. Keep the DAOs short-lived.
     */
    public MagazineCoverAttributesInterface getMagazineCoverAttributesDAO(Context context) {
        return new MagazineCoverAttributesGreenDAO(mDatabaseHelper, context);
    }

    public SubscriptionInterface getSubscriptionDAO(Context context) {
        return new SubscriptionGreenDAO(mDatabaseHelper, context);
    }

    public MagListXMLInterface getMagListXMLDAO(Context context) {
        return new MagListXMLGreenDAO(mDatabaseHelper, context);
    }

    public PurchaseInterface getPurchaseDAO(Context context) {
        return new PurchaseGreenDAO(mDatabaseHelper, context);
    }
}
