/*
 * Holds one DAO per table of the schema. Each DAO is built from its own copy of the master's
 * configuration, and registerDao maps each entity class to its DAO. DaoMaster.newSession supplies
 * the database, the identity scope type and the configuration map, and every DAO then works
 * through this session.
 */
package database;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

// Written by hand in the form that greenDAO 3 generates for the session of a schema.

/**
 * {@inheritDoc}
 *
 * @see org.greenrobot.greendao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig magazineCoverAttributesDaoConfig;
    private final DaoConfig subscriptionDaoConfig;
    private final DaoConfig magListXMLDaoConfig;
    private final DaoConfig purchaseDaoConfig;

    private final MagazineCoverAttributesDao magazineCoverAttributesDao;
    private final SubscriptionDao subscriptionDao;
    private final MagListXMLDao magListXMLDao;
    private final PurchaseDao purchaseDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning gives this session its own identity scope, so entities cached here are not
        // shared with other sessions; if a class is absent from the map, get returns null and
        // clone throws NullPointerException.
        magazineCoverAttributesDaoConfig = daoConfigMap.get(MagazineCoverAttributesDao.class).clone();
        magazineCoverAttributesDaoConfig.initIdentityScope(type);

        subscriptionDaoConfig = daoConfigMap.get(SubscriptionDao.class).clone();
        subscriptionDaoConfig.initIdentityScope(type);

        magListXMLDaoConfig = daoConfigMap.get(MagListXMLDao.class).clone();
        magListXMLDaoConfig.initIdentityScope(type);

        purchaseDaoConfig = daoConfigMap.get(PurchaseDao.class).clone();
        purchaseDaoConfig.initIdentityScope(type);

        magazineCoverAttributesDao = new MagazineCoverAttributesDao(magazineCoverAttributesDaoConfig, this);
        subscriptionDao = new SubscriptionDao(subscriptionDaoConfig, this);
        magListXMLDao = new MagListXMLDao(magListXMLDaoConfig, this);
        purchaseDao = new PurchaseDao(purchaseDaoConfig, this);

        // Registration lets the base session's generic entity methods find the right DAO by entity
        // class.
        registerDao(MagazineCoverAttributes.class, magazineCoverAttributesDao);
        registerDao(Subscription.class, subscriptionDao);
        registerDao(MagListXML.class, magListXMLDao);
        registerDao(Purchase.class, purchaseDao);
    }

    /**
     * Empties all four identity scopes, so entities loaded afterwards are read anew from the
     * database instead of being returned from the cache.
     */
    public void clear() {
        magazineCoverAttributesDaoConfig.clearIdentityScope();
        subscriptionDaoConfig.clearIdentityScope();
        magListXMLDaoConfig.clearIdentityScope();
        purchaseDaoConfig.clearIdentityScope();
    }

    /**
     * Each getter returns the same DAO instance for the whole life of the session.
     */
    public MagazineCoverAttributesDao getMagazineCoverAttributesDao() {
        return magazineCoverAttributesDao;
    }

    public SubscriptionDao getSubscriptionDao() {
        return subscriptionDao;
    }

    public MagListXMLDao getMagListXMLDao() {
        return magListXMLDao;
    }

    public PurchaseDao getPurchaseDao() {
        return purchaseDao;
    }

}
