/*
 * Holds one PURCHASE row as a plain bean: a nullable Long id key, user, magazine and product
 * identifier strings, an int subscription number, a verified flag, and receipt and signature
 * strings. PurchaseDao reads and writes it through the getters, the setters and the full
 * constructor.
 */
package database;

// Written by hand in the form that greenDAO 3 generates for an entity.

/**
 * Entity mapped to table "PURCHASE": a magazine purchased by a user.
 */
public class Purchase {

    /**
     * Stays null until the row is inserted; PurchaseDao then sets it to the new row id.
     */
    private Long id;
    private String userID;
    private String magID;
    private String productID;
    private int subscriptionID;
    /**
     * Stored in the VERIFIED column as 1 or 0.
     */
    private boolean verified;
    private String receipt;
    private String signature;

    public Purchase() {
    }

    public Purchase(Long id) {
        this.id = id;
    }

    /**
     * The parameter order matches the column order PurchaseDao.readEntity reads, so the two must
     * change together.
     */
    public Purchase(Long id, String userID, String magID, String productID, int subscriptionID, boolean verified, String receipt, String signature) {
        this.id = id;
        this.userID = userID;
        this.magID = magID;
        this.productID = productID;
        this.subscriptionID = subscriptionID;
        this.verified = verified;
        this.receipt = receipt;
        this.signature = signature;
    }

    /**
     * Passes a null id, so inserting the purchase lets the database assign the key.
     */
    public Purchase(String userID, String magID, String productID, int subscriptionID, boolean verified, String receipt, String signature) {
        this(null, userID, magID, productID, subscriptionID, verified, receipt, signature);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getMagID() {
        return magID;
    }

    public void setMagID(String magID) {
        this.magID = magID;
    }

    public String getProductID() {
        return productID;
    }

    public void setProductID(String productID) {
        this.productID = productID;
    }

    public int getSubscriptionID() {
        return subscriptionID;
    }

    public void setSubscriptionID(int subscriptionID) {
        this.subscriptionID = subscriptionID;
    }

    /**
     * Named with get rather than is; PurchaseDao calls it by this name when binding.
     */
    public boolean getVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

}
