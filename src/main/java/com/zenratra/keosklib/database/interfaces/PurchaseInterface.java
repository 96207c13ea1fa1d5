package com.zenratra.keosklib.database.interfaces;

import database.Purchase;

import java.util.List;

/**
 * Defines the DAO access to the Purchase table in the database
 */
public interface PurchaseInterface {

    /**
     * Adds a purchase of a magazine by a user to the DB
     * @param userID ID of the user who bought the magazine
     * @param magID Internal Magazine ID
     * @param productID ID of the product in the store
     * @param subscriptionID ID of the subscription the magazine came with, 0 for none
     * @param verified Flag if the purchase is verified by the server
     * @param receipt receipt of the store
     * @param signature signature of the receipt
     * @return the row id of the inserted entry
     */
    long insert(String userID, String magID, String productID, int subscriptionID, boolean verified, String receipt, String signature);

    /**
     * Returns the purchases of the given user
     * @param userID ID of the user
     * @return List of found Purchase items
     */
    List<Purchase> select(String userID);

    /**
     * Deletes all purchases of the given user
     * @param userID ID of the user
     */
    void delete(String userID);
}
