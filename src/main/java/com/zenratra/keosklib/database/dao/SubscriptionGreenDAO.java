/*
 * Stores subscription rows through the greenDAO subscription DAO from the helper's connection.
 * Insert is skipped when a row with the same subscription ID and user ID already exists. Other
 * calls list all rows or bulk-delete rows by external user ID.
 */
package com.zenratra.keosklib.database.dao;

import android.content.ContentValues;
import android.content.Context;

import com.zenratra.keosklib.database.interfaces.DatabaseHelperInterface;
import com.zenratra.keosklib.database.interfaces.SubscriptionInterface;

import database.Subscription;
import database.SubscriptionDao;

import java.util.List;

/**
 * The DAO implementation for the subscriptions
 */
public class SubscriptionGreenDAO implements SubscriptionInterface
{
    private final SubscriptionDao mSubscriptionDao;
    /**
     * Last entity built by insert; it is replaced on each successful insert.
     */
    private Subscription mSubscription;

    public SubscriptionGreenDAO(final DatabaseHelperInterface helper, Context context)
    {
        mSubscriptionDao = helper.getConnectionGreenDao(context).getSubscriptionDao();
    }

    @Override
    public long insert(int areaId, int priceId, int subscriptionID, String externalUserId, int userId) {

        long result = 0;
        // subscriptionID, not priceId, is passed as the first lookup value; when a matching row
        // exists nothing is written and 0 is returned instead of a row id.
        if(selectByPriceId(subscriptionID, userId).size()==0) {
            mSubscription = new Subscription(areaId, priceId, subscriptionID, externalUserId, userId);
            result = mSubscriptionDao.insert(mSubscription);
        }
        return result;
    }
    @Override
    public List<Subscription> select() {

        List<Subscription> result = mSubscriptionDao.queryBuilder().list();
        return result;
    }
    /**
     * PriceID is compared with the SubscriptionID column and UserID with the UserID column; a row
     * must match both to be returned.
     */
    public List<Subscription> selectByPriceId(int PriceID, int UserID) {

        return mSubscriptionDao.queryBuilder().where(SubscriptionDao.Properties.SubscriptionID.eq(PriceID), SubscriptionDao.Properties.UserID.eq(UserID)).list();
    }

    @Override
    public int delete(String externalUserId)
    {
        // The String parameter is matched against the ExternalUserID column. The return value is
        // always 0, whatever the number of deleted rows.
        mSubscriptionDao.queryBuilder().where(SubscriptionDao.Properties.ExternalUserID.eq(externalUserId)).buildDelete().executeDeleteWithoutDetachingEntities();
        return 0;
    }

    @Override
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {

        return 0;
    }
}
