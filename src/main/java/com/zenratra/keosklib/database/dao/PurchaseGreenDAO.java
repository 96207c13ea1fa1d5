/*
 * Stores, lists and deletes purchase rows per user through greenDao's PurchaseDao, which the
 * constructor takes once from the helper's shared session and every method then uses.
 */
package com.zenratra.keosklib.database.dao;

import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.PurchaseInterface;

import database.Purchase;
import database.PurchaseDao;

import java.util.List;

/**
 * The DAO implementation for the purchases, backed by a greenDao backend for the SQLite DB
 */
public class PurchaseGreenDAO implements PurchaseInterface {

    private final PurchaseDao mPurchaseDao;

    public PurchaseGreenDAO(final DatabaseHelperInterface helper, Context context) {
        mPurchaseDao = helper.getConnectionGreenDao(context).getPurchaseDao();
    }

    @Override
    public long insert(String userID, String magID, String productID, int subscriptionID, boolean verified, String receipt, String signature) {
        return mPurchaseDao.insert(new Purchase(userID, magID, productID, subscriptionID, verified, receipt, signature));
    }

    @Override
    public List<Purchase> select(String userID) {
        // Returns an empty list when the user has no purchases.
        return mPurchaseDao.queryBuilder().where(PurchaseDao.Properties.UserID.eq(userID)).list();
    }

    @Override
    public void delete(String userID) {
        // Deletes in one SQL statement; Purchase entities already loaded are not detached from the
        // session's identity scope.
        mPurchaseDao.queryBuilder().where(PurchaseDao.Properties.UserID.eq(userID)).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
