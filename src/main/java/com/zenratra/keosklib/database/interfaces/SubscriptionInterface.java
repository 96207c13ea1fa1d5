package com.zenratra.keosklib.database.interfaces;

import android.content.ContentValues;

import database.Subscription;

import java.util.List;

/**
 * Defines the DAO access to the Subscription table in the database
 */
public interface SubscriptionInterface {

    /**
     * Adds a subscription of a user, unless the user has that subscription already
     * @param areaId ID of the area the subscription covers
     * @param priceId ID of the subscription's price
     * @param subscriptionID ID of the subscription
     * @param externalUserId ID of the user in external systems
     * @param userId ID of the user
     * @return the row id of the inserted entry, 0 if nothing was inserted
     */
    long insert(int areaId, int priceId, int subscriptionID, String externalUserId, int userId);

    /**
     * Returns all subscriptions in the DB
     */
    List<Subscription> select();

    /**
     * Deletes all subscriptions of the given user
     * @param externalUserId ID of the user
     * @return 0
     */
    int delete(String externalUserId);

    /**
     * Updates the subscriptions that match the where clause
     */
    int update(String table, ContentValues values, String whereClause, String[] whereArgs);
}
