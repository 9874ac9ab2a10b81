package com.symenia.iap;

/**
 * One owned product of a purchase.
 */
public class PurchaseDataGO {
    public String productId;
    /**
     * Identifies the purchase to the store, e.g. to consume it.
     */
    public String purchaseToken;

    public PurchaseDataGO(String productId, String purchaseToken) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
    }
}
