/*
 * Holds one row of the SUBSCRIPTION table as a plain mutable object: a nullable Long key and five
 * column values, filled by constructors or setters. SubscriptionDao reads it through the getters
 * when binding a statement. It writes it back through the six-argument constructor or the setters
 * when reading a cursor, and through setId after an insert.
 */
package database;

// Written by hand in the form that greenDAO 3 generates for an entity.

/**
 * Entity mapped to table "SUBSCRIPTION": a subscription that a user bought.
 */
public class Subscription {

    /**
     * Null until the row is inserted; SubscriptionDao then leaves column 1 unbound, so SQLite
     * assigns the key.
     */
    private Long id;
    private int areaID;
    private int priceID;
    private int subscriptionID;
    /**
     * The only value field that may be null; it maps to the one TEXT column without NOT NULL.
     */
    private String externalUserID;
    private int userID;

    public Subscription() {
    }

    public Subscription(Long id) {
        this.id = id;
    }

    public Subscription(Long id, int areaID, int priceID, int subscriptionID, String externalUserID, int userID) {
        this.id = id;
        this.areaID = areaID;
        this.priceID = priceID;
        this.subscriptionID = subscriptionID;
        this.externalUserID = externalUserID;
        this.userID = userID;
    }

    public Subscription(int areaID, int priceID, int subscriptionID, String externalUserID, int userID) {
        // Passing null as id makes the insert choose the key.
        this(null, areaID, priceID, subscriptionID, externalUserID, userID);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getAreaID() {
        return areaID;
    }

    public void setAreaID(int areaID) {
        this.areaID = areaID;
    }

    public int getPriceID() {
        return priceID;
    }

    public void setPriceID(int priceID) {
        this.priceID = priceID;
    }

    public int getSubscriptionID() {
        return subscriptionID;
    }

    public void setSubscriptionID(int subscriptionID) {
        this.subscriptionID = subscriptionID;
    }

    public String getExternalUserID() {
        return externalUserID;
    }

    public void setExternalUserID(String externalUserID) {
        this.externalUserID = externalUserID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

}
