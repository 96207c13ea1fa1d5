/*
 * Pairs a magazine ID and an external magazine ID with the ProductInfo found for them, in a
 * serializable value object.
 */
package com.zenratra.keosklib.payment;

import java.io.Serializable;

public class ProductInfoResult implements Serializable {


    private static final long serialVersionUID = 1L;

    public ProductInfo productInfo = null;
    public String magazineID = null;
    public String externalMagazineID = null;

    public ProductInfoResult(String magazineID, String externalMagazineID, ProductInfo productInfo) {
        this.magazineID = magazineID;
        this.externalMagazineID = externalMagazineID;
        this.productInfo = productInfo;
    }

    @Override
    public String toString() {
        // productInfo must be non-null here, since its toString() is called directly; a null value
        // throws a NullPointerException.
        return "magazineID: " + magazineID  + "; external magID: " + externalMagazineID + "; product info: " + productInfo.toString();
    }
}
