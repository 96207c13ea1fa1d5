/*
 * Holds one product's ID, price and type as public strings in a serializable value object.
 */
package com.zenratra.keosklib.payment;

import java.io.Serializable;

public class ProductInfo implements Serializable {


    private static final long serialVersionUID = 1L;

    public String productID = null;
    public String price = null;
    public String type = null;

    public ProductInfo(String productID, String price, String type) {
        this.productID = productID;
        this.price = price;
        this.type = type;
    }

    @Override
    public String toString() {
        // The type field is left out of this text.
        return "productID: " + productID + "; price: " + price;
    }
}
